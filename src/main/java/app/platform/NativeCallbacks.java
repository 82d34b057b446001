package app.platform;

import platform.GameServices;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * What the native game asks of the Java side (implemented by NativeToJavaBridge). The GameServices
 * names the bridge calls are answered by the methods below under their own names.
 */
public interface NativeCallbacks extends GameServices {
    void onAppResume();

    void onAppPause();

    void onAppStop();

    void onAppDestroy();

    void sendFeedbackEmail(String address, String subject, String body);

    void openStorePage();

    void openTermsPage();

    void openPrivacyPage();

    void reportEvent(GameEvent event);

    void reportEventWithParam(String eventName, String param, boolean flush);

    void reportEventWithValue(GameEvent name, String value);

    void savePreference(String key, String value);

    String getPreference(String key);

    void setDescription(String description);

    String getDescription();

    void setAttachLogs(boolean attachLogs);

    boolean isFeatureAvailable();

    boolean isServiceAvailable();

    void setLanguage(int code);

    boolean isNetworkAvailable();

    void checkInternetAndSync();

    boolean canSendEmail();

    void runOnUiThread2(Runnable run);

    void showErrorDialog(int message_id, int title_id);

    void putValue(String key, String value);

    String getValue(String key);

    String getBundleSuffix();

    String getWritePermissionStatus();

    String exportSaves(boolean fromExternal, boolean toInternal, boolean clearOldSaves);

    boolean ensureNetwork(boolean showError);

    void openGameStore(String newGameUrl);

    String getExternalDirPath();

    default boolean isInternetConnectionPresent() { return isNetworkAvailable(); }

    default boolean isCanSendEmail() { return canSendEmail(); }

    default String getExternalFolderPath() { return getExternalDirPath(); }

    default String getUserDefault(String key) { return getPreference(key); }

    default void saveUserDefault(String key, String value) { savePreference(key, value); }

    default void setEmailProps(boolean attachLogs) { setAttachLogs(attachLogs); }

    default String getRuntimePlatformValue(String key) { return getValue(key); }

    default void putRuntimePlatformValue(String key, String value) { putValue(key, value); }

    default String requestExternalWritePermission() { return getWritePermissionStatus(); }

    default String getCurrentGameAlias() { return getBundleSuffix(); }

    default String copyUserFilesInternal(boolean fromExternal, boolean toInternal, boolean clearOldSaves) { return exportSaves(fromExternal, toInternal, clearOldSaves); }

    default void openMoreGames() { openStorePage(); }

    default void setCurrentSceneName(String sceneName) { setDescription(sceneName); }

    default String getCurrentSceneName() { return getDescription(); }

    default void openGameStoreURL(String url) { openGameStore(url); }

    default void openEmail(String to, String subject, String body) { sendFeedbackEmail(to, subject, body); }

    default void openPrivacyPolicy() { openPrivacyPage(); }

    default void openTermsOfUse() { openTermsPage(); }

    default void setNativeLocale(int lang) { setLanguage(lang); }

    default void reportEventWithId(GameEvent event, String value) { reportEventWithValue(event, value); }

    default void reportCustomEvent(String eventName, String value, boolean flush) { reportEventWithParam(eventName, value, flush); }

    /** The game thread is the engine's GL thread. */
    default void runOnGameThread(Runnable r) { Cocos2dxHelper.H(r); }
}
