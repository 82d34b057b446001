// Stand-in helper (no part of the Mobile Ads SDK): the settings of the ad and consent stand-ins.
// Read from stubs/data/ads.properties (relative to the working directory); a file named by the system
// property "ads.settings" overrides its keys, and a system property with a key's own name overrides both.
package com.google.android.gms.ads;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public final class AdsStandInSettings {
    private static Properties file;

    private AdsStandInSettings() {
    }

    public static synchronized String get(String key, String defaultValue) {
        if (file == null) {
            file = new Properties();
            load("stubs/data/ads.properties");
            if (System.getProperty("ads.settings") != null)
                load(System.getProperty("ads.settings"));
        }
        return System.getProperty(key, file.getProperty(key, defaultValue)).trim();
    }

    private static void load(String path) {
        try (InputStream in = new FileInputStream(path)) {
            file.load(in);
        } catch (Exception e) {
            // No file: the defaults the callers give are used.
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }
}
