// Stand-in for AppLovin's AppLovinPrivacySettings: keeps the do-not-sell flag it is given
// (nothing here sets user consent).
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static Boolean doNotSell;

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static boolean isDoNotSell() {
        return doNotSell != null && doNotSell;
    }

    public static boolean isDoNotSellSet() {
        return doNotSell != null;
    }

    /**
     * Always false in this stub; AppLovin's reports whether user consent was set.
     */
    public static boolean isUserConsentSet() {
        return false;
    }
}
