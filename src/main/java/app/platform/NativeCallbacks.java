/*
 * Declares every call the native game makes into Java: app lifecycle, store and web pages, event
 * reporting, stored key-value strings, network checks and dialogs. GameAuth creates the one
 * implementation and keeps it.
 */
package app.platform;

/**
 * What the native game asks of the Java side (implemented by NativeToJavaBridge); the bridge holds
 * it as GameAuth.getServices().
 */
public interface NativeCallbacks {
    void onAppResume();

    void onAppPause();

    void onAppStop();

    void onAppDestroy();

    void sendFeedbackEmail(String address, String subject, String body);

    void openStorePage();

    void openTermsPage();

    void openPrivacyPage();

    /**
     * The numbered events arrive as GameEvent values, while reportEventWithParam takes a free
     * event name string.
     */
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

    boolean isCanShowMainMenuRateButton();

    boolean isNewsletterButtonHidden();

    void openNewsletter();

    void giveFeedback();

    void openSupport();

    void onRateTriggered();

    void rateNow();
}
