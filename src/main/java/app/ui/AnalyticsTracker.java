package app.ui;

import android.content.Context;

import java.util.Map;

/**
 * Analytics as the platform code reports it. The default methods are the names the callers use
 * for the same events.
 */
public interface AnalyticsTracker {
    void initialize(Context context);

    void trackEvent(String sku, String currencyCode, Double price);

    void trackEventWithParams(String eventId, Map params, boolean oneTime);

    String getConfigValue(String path);

    void logCode(int value, String source);

    void trackError(int value, String source);

    void trackRevenue(String platform, String revenueSource, String adFormat, String adUnit, String currencyCode, Double revenue);

    default void reportCustomEvent(String eventId, Map params, boolean oneTime) { trackEventWithParams(eventId, params, oneTime); }

    default void logEvent(String eventId, Map params, boolean oneTime) { trackEventWithParams(eventId, params, oneTime); }

    default void reportSpendVirtualCurrency(int value, String source) { logCode(value, source); }

    default void reportEarnVirtualCurrency(int value, String source) { trackError(value, source); }

    default String getFirebaseOption(String key) { return getConfigValue(key); }

    default void logAdRevenue(String platform, String revenueSource, String adFormat, String adUnit, String currencyCode, double revenue) { trackRevenue(platform, revenueSource, adFormat, adUnit, currencyCode, revenue); }
}
