package platform;

import app.platform.GameEvent;

/**
 * The Java services the native bridge calls (GameAuth.getServices(); NativeToJavaBridge). Most are
 * answered by app.platform.NativeCallbacks under that interface's names.
 */
public interface GameServices {
    boolean isInternetConnectionPresent();

    boolean isCanShowMainMenuRateButton();

    boolean isCanSendEmail();

    String getExternalFolderPath();

    String getUserDefault(String key);

    void saveUserDefault(String key, String value);

    void setEmailProps(boolean attachLogs);

    String getRuntimePlatformValue(String key);

    void putRuntimePlatformValue(String key, String value);

    boolean isNewsletterButtonHidden();

    String requestExternalWritePermission();

    String getCurrentGameAlias();

    String copyUserFilesInternal(boolean resetInvalidFiles, boolean createEmptyResumePregame, boolean import_);

    void openNewsletter();

    void openMoreGames();

    void setCurrentSceneName(String sceneName);

    String getCurrentSceneName();

    void openGameStoreURL(String url);

    void giveFeedback();

    void openEmail(String to, String subject, String body);

    void openPrivacyPolicy();

    void openTermsOfUse();

    void openSupport();

    void onRateTriggered();

    void rateNow();

    void setNativeLocale(int lang);

    void reportEvent(GameEvent event);

    void reportEventWithId(GameEvent event, String value);

    void reportCustomEvent(String eventName, String value, boolean flush);

    void runOnGameThread(Runnable r);
}
