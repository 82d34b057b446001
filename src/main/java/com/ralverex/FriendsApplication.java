/*
 * Holds the process-wide application object and its settings. onCreate loads the asset properties,
 * merges the optional override file on top, and then wraps the same Properties in the AdConfig
 * returned by getConfig. Every static getter reads through instance, so none of them may be called
 * before onCreate. Missing keys read as empty strings, and flags read as false.
 */
package com.ralverex;

import app.ui.AdConfig;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application. Reads the build settings from the asset friends.properties (keys of the file
 * named by the system property friends.settings override them) and answers the flavour and
 * configuration questions of the whole app.
 */
public class FriendsApplication extends Application {
    private static final Logger2 LOG = Logger2.getLogger("FriendsApplication");
    private static FriendsApplication instance;
    /**
     * Built after loadSettings, so it sees the overridden values. It wraps the same Properties
     * object as settings.
     */
    private static AdConfig config;
    private final Properties settings = new Properties();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        loadSettings();
        config = new AdConfig(settings);
    }

    private void loadSettings() {
        // A missing or unreadable asset is only logged. Any key the override does not supply then
        // stays unset.
        try (InputStream in = getAssets().open("friends.properties")) {
            settings.load(in);
        } catch (Exception e) {
            LOG.error("friends.properties is not readable", e);
        }
        String path = System.getProperty("friends.settings");
        if (path == null || path.isEmpty())
            return;
        try (InputStream in = new FileInputStream(path)) {
            Properties override = new Properties();
            override.load(in);
            // putAll replaces asset values that share a key and adds new keys. For example, asset
            // debug=false and override debug=true give true.
            settings.putAll(override);
        } catch (Exception e) {
            // An unreadable override file is logged and ignored, and the asset values already
            // loaded stay.
            LOG.error("friends.settings is not readable: " + path, e);
        }
    }

    private static String setting(String key) {
        return instance.settings.getProperty(key, "").trim();
    }

    private static boolean flag(String key) {
        // Parses like AdConfig.flag: "true" in any case is true, and everything else is false.
        return Boolean.parseBoolean(setting(key));
    }

    public static FriendsApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static AdConfig getConfig() {
        return config;
    }

    // ---- flavour

    public static String getBuildFlavor() {
        return setting("build.flavour");
    }

    public static boolean isGoogleBuild() {
        return "google".equalsIgnoreCase(getBuildFlavor());
    }

    public static boolean isAmazonBuild() {
        return "amazon".equalsIgnoreCase(getBuildFlavor());
    }

    public static boolean isSamsungBuild() {
        return "samsung".equalsIgnoreCase(getBuildFlavor());
    }

    public static boolean isHuaweiBuild() {
        return "huawei".equalsIgnoreCase(getBuildFlavor());
    }

    public static boolean isFreeToPlay() {
        return flag("version.f2p");
    }

    public boolean isVersionStandalone() {
        return "standalone".equalsIgnoreCase(getBuildFlavor());
    }

    public boolean isFullGame() {
        return flag("version.full");
    }

    public boolean isDebugDefined() {
        return flag("debug");
    }

    public static String getPlatformName() {
        return setting("platform.name");
    }

    public static boolean isDefaultPlatform() {
        // An exact, case-sensitive comparison, unlike the flavour checks.
        return "Android".equals(getPlatformName());
    }

    public static String getGameName() {
        return setting("game.name");
    }

    public static boolean isMultiProductMode() {
        return flag("multi.product");
    }

    public static boolean isPlatformEnabled() {
        return flag("platform.product.ids");
    }

    // ---- services

    public static boolean isServicesDisabled() {
        return flag("services.disabled");
    }

    public static boolean isFirebaseEnabled() {
        // Derived rather than read: any build without services.disabled=true counts as Firebase
        // enabled.
        return !isServicesDisabled();
    }

    public static boolean isCatalogDisabled() {
        return flag("catalog.disabled");
    }

    public static boolean isCrashReporterEnabled() {
        return flag("crash.reporter.enabled");
    }

    public boolean isAnalyticsEnabled() {
        return flag("analytics.enabled");
    }

    public String getLicenseKey() {
        return setting("license.key");
    }

    // ---- native game

    public String getAudioEngineName() {
        return setting("audio.engine");
    }

    public int getScriptPackingMode() {
        return Integer.parseInt(setting("script.packing.mode"));
    }

    public boolean isEnabledCryptedSavefiles() {
        return flag("saves.crypted");
    }

    public boolean isUseExternalWritableDirectory() {
        return flag("external.writable.directory");
    }

    // ---- files

    /** The folder of the game's logs and Saves. */
    public static String getDataPath() {
        // The external.writable.directory flag chooses between the app's external files folder and
        // its internal files folder.
        File dir = instance.isUseExternalWritableDirectory() ? instance.getExternalFilesDir(null) : instance.getFilesDir();
        return dir.getAbsolutePath();
    }

    public static String getFilesPath() {
        return instance.getFilesDir().getAbsolutePath();
    }

    public static File getExternalDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static boolean useCustomDataDir() {
        // Any non-blank value turns the custom directory on. Because the value is trimmed first,
        // spaces alone count as unset.
        return !setting("data.dir").isEmpty();
    }

    public static String getCustomDataDir() {
        return setting("data.dir");
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getStoragePath() {
        return instance.getObbDir().getAbsolutePath();
    }

    public static boolean requiresPermissions() {
        return flag("storage.permissions.required");
    }

    public boolean usesExpansionFiles() {
        return flag("expansion.used");
    }

    public int getExpansionFileVersion() {
        // parseInt throws NumberFormatException when the key is missing or not a whole number.
        // StorageLocator reaches this on every call.
        return Integer.parseInt(setting("expansion.version"));
    }

    public long getExpansionFileSize() {
        // Reads the same key as AdConfig.getExpectedLength.
        return Long.parseLong(setting("expansion.size"));
    }
}
