/*
 * Collects device and app facts: a country code with fallbacks, an Android ID, build model and API
 * level, an EU-style country check and an emulator guess. logAppInfo combines several of these,
 * writes them to the logger and reports them as two events through CrashManager.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.crashmanager.CrashManager;

import logging.Logger2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class MiscHelper {

    private static final Logger2 LOG = Logger2.getLogger("MiscHelper");

    // Network country first, then SIM country, then the default locale
    public static String getCountryCode(Context context) {
        String countryCode = "";
        try {
            // Network country is read only when the device has both telephony and radio access;
            // SIM country needs telephony alone. "phone" is the telephony system service name.
            boolean hasPhone = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
            boolean hasRadio = context.getPackageManager().hasSystemFeature("android.hardware.telephony.radio.access");
            TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone");
            if (hasPhone && telephony != null) {
                if (hasRadio) {
                    countryCode = telephony.getNetworkCountryIso();
                    // Each source is accepted only as a two-letter code and comes back lowercased.
                    // Anything else falls through to the next source.
                    if (countryCode != null && countryCode.length() == 2) {
                        return countryCode.toLowerCase();
                    }
                }
                countryCode = telephony.getSimCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    return countryCode.toLowerCase();
                }
            }
            countryCode = Locale.getDefault().getCountry();
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (countryCode != null && countryCode.length() == 2) {
            return countryCode.toLowerCase();
        }
        // With no two-letter match, the last value read is returned unchanged, for example an
        // empty locale country.
        return countryCode;
    }

    /**
     * Falls back to DeviceId only when reading the secure setting throws. A null from Settings is
     * returned as is.
     */
    public static String getAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            androidId = DeviceId.getDeviceId(context);
        }
        return androidId;
    }

    public static String getDeviceInfo() {
        String sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
        // Example: model M, product P and API level 33 give "model=M;product=P;api=33".
        return String.format("model=%s;product=%s;api=%s", Build.MODEL, Build.PRODUCT, sdkVersion);
    }

    public static boolean isEuCountry(Context context) {
        // Upper-cases the lowercase code from getCountryCode before the lookup, and an empty code
        // matches nothing. The list also holds LI, NO, IS, CH and GB.
        String code = getCountryCode(context).toUpperCase();
        String[] euCountries = {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "LI", "NO", "IS", "CH", "GB"};
        HashSet set = new HashSet(Arrays.asList(euCountries));
        return set.contains(code);
    }

    public static boolean isEmulator() {
        // Guesses an emulator from Build.PRODUCT: exactly "sdk", "_sdk" or "sdk_" anywhere in it,
        // or "vbox86". A null product gives false.
        String product = Build.PRODUCT;
        boolean isSdk = false;
        if (product != null) {
            if (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_")) {
                isSdk = true;
            }
            return isSdk | product.contains("vbox86");
        }
        return false;
    }

    public static void logAppInfo(Activity activity) {
        // System info goes first, then package name and game version; each is logged and reported
        // under its own event name.
        String deviceInfo = getDeviceInfo() + String.format(";isEmulator=%s", Boolean.valueOf(isEmulator()));
        LOG.info(deviceInfo);
        CrashManager.reportEvent("SystemInfo", deviceInfo);
        String appInfo = String.format("PackageName = %s; GameVersion = %s", activity.getApplicationContext().getPackageName(), BigFishNativeBridge.GetGameVersion());
        LOG.info(appInfo);
        CrashManager.reportEvent("AppInfo", appInfo);
    }
}
