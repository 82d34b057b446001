/*
 * Implements AnalyticsTracker with empty bodies, so callers can report events, revenue and virtual
 * currency without first checking whether analytics exist.
 */
package app.analytics;

import app.ui.AnalyticsTracker;

import android.content.Context;

import java.util.Map;

/**
 * Used when services are disabled: every event is dropped and every option reads as "".
 */
public class StubAnalyticsManager implements AnalyticsTracker {
    @Override
    public void initialize(Context context) {
    }

    @Override
    public void trackEvent(String sku, String currencyCode, Double price) {
    }

    @Override
    public void logEvent(String eventId, Map params, boolean oneTime) {
    }

    /**
     * Returns an empty string, never null, for every path. Code that reads an option therefore
     * gets no null from this tracker.
     */
    @Override
    public String getFirebaseOption(String path) {
        return "";
    }

    @Override
    public void reportSpendVirtualCurrency(int value, String source) {
    }

    @Override
    public void reportEarnVirtualCurrency(int value, String source) {
    }

    @Override
    public void logAdRevenue(String platform, String revenueSource, String adFormat, String adUnit, String currencyCode, Double revenue) {
    }
}
