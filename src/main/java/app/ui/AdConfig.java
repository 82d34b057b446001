/*
 * Typed reads over the merged settings Properties. Strings are trimmed and a missing key reads as
 * empty. Flags, the enum, the class and the numbers are parsed from those strings on every call.
 */
package app.ui;

import com.ralverex.advertisement.AdProvider;

import java.util.Properties;

/**
 * The build configuration read from the settings file: store, debug, services, ad units, the game
 * activity and the storage file check. FriendsApplication hands out this one object under all its
 * config getters.
 */
public class AdConfig {
    private final Properties settings;

    public AdConfig(Properties settings) {
        this.settings = settings;
    }

    private String get(String key) {
        // Trimming means trailing spaces in the file do not break comparisons or parsing.
        return settings.getProperty(key, "").trim();
    }

    private boolean flag(String key) {
        // parseBoolean ignores case and treats anything else as false, including a missing key.
        // For example, "TRUE" is true and "yes" is false.
        return Boolean.parseBoolean(get(key));
    }

    public boolean isAmazonStore() {
        return "amazon".equalsIgnoreCase(get("build.flavour"));
    }

    public boolean isDebug() {
        return flag("debug");
    }

    public boolean isNotificationsEnabled() {
        return flag("notifications.enabled");
    }

    public boolean isPurchaseDisabled() {
        return flag("purchase.disabled");
    }

    public String getPlatformName() {
        return get("platform.name");
    }

    public AdProvider getAdProviderType() {
        // valueOf needs the exact constant name. It throws IllegalArgumentException for an empty
        // or unknown value.
        return AdProvider.valueOf(get("ads.provider"));
    }

    public String getAdMobRewardedAdUnitId() {
        return get("ads.admob.rewarded.unit");
    }

    public String getAppLovinRewardedAdUnitId() {
        return get("ads.applovin.rewarded.unit");
    }

    public Class<?> getActivityClass() {
        try {
            // A missing or wrong class name surfaces as an unchecked RuntimeException wrapping the
            // ClassNotFoundException.
            return Class.forName(get("game.activity"));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isFileCheckEnabled() {
        return flag("storage.file.check");
    }

    public long getExpectedLength() {
        // Throws NumberFormatException when expansion.size is absent or not a whole number.
        return Long.parseLong(get("expansion.size"));
    }
}
