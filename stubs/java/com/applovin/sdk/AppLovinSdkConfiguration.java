// Stand-in for AppLovin's AppLovinSdkConfiguration: what the SDK reports after initialization.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final boolean testModeEnabled;
    private final String countryCode;

    AppLovinSdkConfiguration(boolean testModeEnabled, String countryCode) {
        this.testModeEnabled = testModeEnabled;
        this.countryCode = countryCode;
    }

    public boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
