// Stand-in for AppLovin's AppLovinSdk: initialization completes on the main looper. Test mode is on
// when the device's advertising id ("ads.advertisingId" of stubs/data/ads.properties) is among the
// configuration's test device ids; the country is "applovin.countryCode". The mediation debugger
// opens and is logged.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdsStandInSettings;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null)
            instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i(TAG, "initialize, sdk key " + config.sdkKey + ", mediation provider " + config.mediationProvider);
        String deviceId = AdsStandInSettings.get("ads.advertisingId", "6a1f2c3d-4b5e-4f60-8a71-92b3c4d5e6f7");
        AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(
                config.testDeviceAdvertisingIds.contains(deviceId.toLowerCase()),
                AdsStandInSettings.get("applovin.countryCode", "US"));
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    /**
     * Only logs in this stub; AppLovin's SDK opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "Mediation debugger shown");
    }
}
