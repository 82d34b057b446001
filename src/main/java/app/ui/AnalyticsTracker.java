/*
 * The analytics calls platform code reports through. StubAnalyticsManager is the implementation
 * whose methods all do nothing.
 */
package app.ui;

import android.content.Context;

import java.util.Map;

/**
 * Analytics as the platform code reports it.
 */
public interface AnalyticsTracker {
    void initialize(Context context);

    void trackEvent(String sku, String currencyCode, Double price);

    void logEvent(String eventId, Map params, boolean oneTime);

    String getFirebaseOption(String path);

    void reportSpendVirtualCurrency(int value, String source);

    void reportEarnVirtualCurrency(int value, String source);

    void logAdRevenue(String platform, String revenueSource, String adFormat, String adUnit, String currencyCode, Double revenue);
}
