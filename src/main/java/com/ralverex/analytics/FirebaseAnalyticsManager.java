/*
 * Sends purchases, virtual-currency spending and earning, ad impressions and generic events to
 * Firebase Analytics, and writes each one to the log through the private logEvent, which turns the
 * parameters into text. Each report method gets the FirebaseAnalytics instance for the application
 * context, fills a Bundle using Firebase's standard parameter keys and logs one event. trackEvent
 * and the public logEvent then pass the call on to listener when it is set. getFirebaseOption
 * reads the default FirebaseApp options once and answers every later lookup from configCache.
 */
package com.ralverex.analytics;

import app.ui.AnalyticsTracker;

import android.content.Context;
import android.os.Bundle;

import com.ralverex.FriendsApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.StringHelper;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsManager implements AnalyticsTracker {
    private final Logger2 logger = Logger2.getLogger("FirebaseAnalyticsManager");
    private Context context;
    /**
     * Stays null until the first getFirebaseOption call, then maps seven fixed option names to the
     * values read from FirebaseOptions.
     */
    private Map<String, String> configCache;
    /**
     * Second tracker that receives trackEvent and logEvent calls after Firebase does; while it is
     * null, nothing is forwarded.
     */
    private AnalyticsTracker listener;

    private void initialize() {
        FriendsApplication.isMultiProductMode();
    }

    @Override
    public void initialize(final Context context) {
        // Stores the context and creates the FirebaseAnalytics instance early, so it exists before
        // the first report; the report methods use FriendsApplication.getAppContext() instead of
        // this field.
        this.context = context;
        FirebaseAnalytics.getInstance(context);
        initialize();
    }

    /**
     * Builds the log line from the map's entries in its iteration order, e.g. params {a=1, b=2}
     * gives "ReportEventGeneric: purchase [a = 1; b = 2]".
     */
    private void logEvent(final String eventName, final Map<String, String> params) {
        StringBuilder message = new StringBuilder();
        if (null != params) {
            for (String k : params.keySet()) {
                final String v = params.get(k);
                if (message.length() > 0) {
                    message.append("; ");
                }
                message.append(String.format("%s = %s", k, v));
            }
        }
        // Brackets are added only when at least one pair was written, so a null or empty map logs
        // just the event name.
        if (message.length() > 0) {
            message = new StringBuilder(" [" + message + "]");
        }
        logger.info("ReportEventGeneric: " + eventName + message);
    }

    @Override
    public void trackEvent(String sku, String currencyCode, Double price) {
        // The Firebase purchase event is sent only while analytics is enabled, but the listener
        // below is still called when it is not.
        if (FriendsApplication.getInstance().isAnalyticsEnabled()) {
            final FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(FriendsApplication.getAppContext());
            final Bundle analyticsParams = new Bundle();
            final Bundle item = new Bundle();
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, sku);
            // The SKU goes in a one-item ITEMS array, as the standard purchase event expects; the
            // log line shows that item Bundle's toString() inside brackets.
            analyticsParams.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{item});
            analyticsParams.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
            // price is unboxed here, so a null Double throws NullPointerException.
            analyticsParams.putDouble(FirebaseAnalytics.Param.VALUE, price);
            firebase.logEvent(FirebaseAnalytics.Event.PURCHASE, analyticsParams);
            logEvent(FirebaseAnalytics.Event.PURCHASE, StringHelper.newBuilder().put("items", "[" + item + "]").put(FirebaseAnalytics.Param.CURRENCY, currencyCode).put(FirebaseAnalytics.Param.VALUE, String.valueOf(price)).build());
        }
        if (null != listener) {
            listener.trackEvent(sku, currencyCode, price);
        }
    }

    @Override
    public void logEvent(String eventId, Map params, boolean oneTime) {
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FriendsApplication.getAppContext());
        final Bundle bundle = new Bundle();
        if (null != params) {
            for (Object o : params.keySet()) {
                // Keys and values are cast to String, so any non-String entry throws
                // ClassCastException before an event is sent.
                final String k = (String) o;
                bundle.putString(k, (String) params.get(k));
            }
        }
        // Space, dot, semicolon and colon all become underscores, e.g. "level up.done" becomes
        // "level_up_done".
        String newEventId = eventId.replace(' ', '_').replace('.', '_').replace(';', '_').replace(':', '_');
        // Firebase limits event names to 40 characters, so longer names are cut to their first 40;
        // the log line and the listener receive this rewritten name together with the original
        // params map.
        if (newEventId.length() > 40) {
            newEventId = newEventId.substring(0, 40);
        }
        firebaseAnalytics.logEvent(newEventId, bundle);
        logEvent(newEventId, params);
        if (null != listener) {
            // The listener always gets oneTime as false, whatever the caller passed.
            listener.logEvent(newEventId, params, false /*oneTime*/);
        }
    }

    @Override
    public String getFirebaseOption(final String path) {
        // The cache is built once from the default FirebaseApp, which must already be initialized
        // when this first runs, e.g. "projectID" then returns the project id.
        if (configCache == null) {
            final FirebaseOptions options = FirebaseApp.getInstance().getOptions();
            configCache = new HashMap<String, String>() {{
                put("APIKey", options.getApiKey());
                put("bundleID", options.getApplicationId());
                put("trackingID", options.getGaTrackingId());
                put("GCMSenderID", options.getGcmSenderId());
                put("projectID", options.getProjectId());
                put("databaseURL", options.getDatabaseUrl());
                put("storageBucket", options.getStorageBucket());
            }
            };
        }
        String value = configCache.get(path);
        // An unknown key, or an option that is not set, gives "" instead of null.
        if (value == null) {
            value = "";
        }
        return value;
    }

    @Override
    public void reportSpendVirtualCurrency(int value, String source) {
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FriendsApplication.getAppContext());
        final Bundle bundle = new Bundle();
        final String name = "RUBIES";
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, name);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString("scene_name", source);
        final String event = FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY;
        firebaseAnalytics.logEvent(event, bundle);
        logEvent(event, StringHelper.newBuilder().put(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, name).put(FirebaseAnalytics.Param.VALUE, String.valueOf(value)).put("scene_name", source).build());
    }

    @Override
    public void reportEarnVirtualCurrency(int value, String source) {
        final String event = FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY;
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FriendsApplication.getAppContext());
        final Bundle bundle = new Bundle();
        String name = "RUBIES";
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, name);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
        // Earned currency records its source under "from", not under the "scene_name" key used for
        // spending.
        bundle.putString("from", source);
        firebaseAnalytics.logEvent(event, bundle);
        logEvent(event, StringHelper.newBuilder().put(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, name).put(FirebaseAnalytics.Param.VALUE, String.valueOf(value)).put("from", source).build());
    }

    @Override
    public void logAdRevenue(String platform, String revenueSource, String adFormat, String adUnit, String currencyCode, Double revenue) {
        final String event = FirebaseAnalytics.Event.AD_IMPRESSION;
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FriendsApplication.getAppContext());
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, platform);
        bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, revenueSource);
        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat);
        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnit);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        firebaseAnalytics.logEvent(event, bundle);
        logEvent(event, StringHelper.newBuilder().put(FirebaseAnalytics.Param.AD_PLATFORM, platform).put(FirebaseAnalytics.Param.AD_SOURCE, revenueSource).put(FirebaseAnalytics.Param.AD_FORMAT, adFormat).put(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnit).put(FirebaseAnalytics.Param.VALUE, String.valueOf(revenue)).put(FirebaseAnalytics.Param.CURRENCY, currencyCode).build());
    }
}
