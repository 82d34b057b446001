// Stand-in for Google Analytics for Firebase (com.google.firebase.analytics.FirebaseAnalytics): writes
// each event with its parameters to the log (tag "FirebaseAnalytics"), e.g.
// "logEvent: earn_virtual_currency {from=LOGGED, value=5, virtual_currency_name=RUBIES}". A null context
// is refused, as the SDK does.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String AD_IMPRESSION = "ad_impression";
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String PURCHASE = "purchase";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    }

    public static final class Param {
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String CURRENCY = "currency";
        public static final String ITEMS = "items";
        public static final String ITEM_NAME = "item_name";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
    }

    public enum ConsentType {
        ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        java.util.Objects.requireNonNull(context, "null reference");
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Only writes a log line here, whereas the Firebase SDK queues the event and uploads it to
        // Google Analytics.
        Log.i(TAG, "logEvent: " + name + " " + format(params));
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
        // Only logs the map: in this stub a denied consent type limits nothing afterwards, unlike
        // the SDK, where it restricts what is stored and sent.
        Log.i(TAG, "setConsent: " + consent);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Only logs: logEvent keeps writing events here after false, whereas the SDK stops
        // collecting until collection is enabled again.
        Log.i(TAG, "setAnalyticsCollectionEnabled: " + enabled);
    }

    /** Keys in order, nested bundles (item arrays) written the same way. */
    private static String format(Bundle bundle) {
        if (bundle == null)
            return "{}";
        List<String> keys = new ArrayList<>(bundle.keySet());
        Collections.sort(keys);
        StringBuilder result = new StringBuilder("{");
        for (String key : keys) {
            if (result.length() > 1)
                result.append(", ");
            Object value = bundle.get(key);
            result.append(key).append('=');
            if (value instanceof Object[]) {
                result.append('[');
                Object[] items = (Object[]) value;
                for (int i = 0; i < items.length; i++)
                    result.append(i > 0 ? ", " : "").append(items[i] instanceof Bundle ? format((Bundle) items[i]) : items[i]);
                result.append(']');
            } else {
                result.append(value);
            }
        }
        return result.append('}').toString();
    }
}
