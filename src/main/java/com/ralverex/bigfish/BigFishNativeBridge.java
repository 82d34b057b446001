/*
 * Connects the native game engine with Android-side services for purchases, Firebase and catalog
 * data, analytics, crash reporting, notifications and UI. Inbound methods marked @CalledFromNative
 * do one of two things: they answer at once from a provider or from gameAuth, or they wrap the
 * work in a lambda for runOnGameThread, which returns before that work runs. Outbound notify*
 * methods post a lambda with Cocos2dxHelper.runOnGLThread, and that lambda calls the matching
 * native method on the GL thread. State is shared through static fields: gameAuth, fetched once
 * when the class loads; the pendingLogs queue, which holds console lines until the Cocos2dx
 * activity exists; and the modalDialogShown flag. flushPendingLogs only has effect once that
 * activity exists, so it must be called after the activity is up.
 */
package com.ralverex.bigfish;

import app.ui.TextInputHelper;

import app.platform.GameEvent;
import app.platform.NativeCallbacks;
import app.platform.PlatformBase;
import app.platform.PurchaseCallbacks;

import config.ConfigStore;

import app.bridge.PlatformServices;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import app.notification.LocalNotificationsManager;
import app.notification.NotificationPrefs;
import app.util.MiscHelper;
import app.util.StringHelper;

import com.ralverex.FriendsApplication;
import com.ralverex.crashmanager.CrashManager;
import com.ralverex.firebase.AuthProvider;
import com.ralverex.firebase.CatalogProvider;
import com.ralverex.firebase.F2PPricesProvider;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.permission.PermissionHelper;

import logging.Logger2;

import image.ImageUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import com.example.games.friends.R;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Nearly all members are static; the single instance from getInstance exists only for the three
 * instance methods at the end, and those still read the static gameAuth.
 */
public class BigFishNativeBridge {
    /**
     * Tagged with the simple class name. It is used only by the long-operation UI helpers and the
     * Samsung test-mode call. The button handlers log through the static Logger2.log with a
     * literal tag of the same text.
     */
    private static final Logger2 LOG = Logger2.getLogger(BigFishNativeBridge.class.getSimpleName());
    /**
     * Resolved once at class load and never reassigned. Preferences, page opening, event reporting
     * and runOnGameThread itself all go through this object, so every queued entry point depends
     * on it being non-null.
     */
    private static final NativeCallbacks gameAuth = GameAuth.getServices();
    // Log lines queued until the Cocos2dx helper becomes available
    private static final ArrayList<String> pendingLogs = new ArrayList<String>();

    /**
     * Only sends anything once Cocos2dxHelper.getActivity() is non-null. Called earlier, every
     * replayed line lands back in pendingLogs in the same order, so calling it again later loses
     * nothing.
     */
    public static void flushPendingLogs(){
        // With an empty queue it returns without allocating the copy.
        if (pendingLogs.isEmpty()) {
            return;
        }

        // Each queued line goes back through logToConsole with limitToConsole false, so a replayed
        // line always reaches nativeLogToConsole, whatever flag it was first logged with. The flag
        // is not stored in the queue.
        // The queue is taken over and emptied first: while the helper is not ready, logToConsole
        // queues the line again.
        ArrayList<String> lines = new ArrayList<String>(pendingLogs);
        pendingLogs.clear();
        for (String pendingLog : lines) {
            logToConsole(pendingLog, false);
        }
    }

    /**
     * limitToConsole picks nativeLogToConsoleOnly over nativeLogToConsole. That choice is made
     * later, on the GL thread, inside logToConsoleInternal.
     */
    public static void logToConsole(String log, boolean limitToConsole) {
        // While Cocos2dxHelper.getActivity() is null, log lines are kept in pendingLogs instead of being
        // sent, and stay there until flushPendingLogs runs.
        if (Cocos2dxHelper.getActivity()==null) {
            pendingLogs.add(log);
            return;
        }

        // The native write runs later on the Cocos2dx GL thread, so logToConsole returns before
        // the line has been written.
        Cocos2dxHelper.runOnGLThread(() -> logToConsoleInternal(limitToConsole, log));

    }

    /**
     * Reached only from the lambda that logToConsole posts, so it always runs on the GL thread.
     */
    private static void logToConsoleInternal(boolean limitToConsole, String log) {
        if (limitToConsole)
            BigFishNativeBridge.nativeLogToConsoleOnly(log);
        else
            BigFishNativeBridge.nativeLogToConsole(log);
    }

    /**
     * The value is captured by the lambda, so each call queues its own update for native code and
     * an earlier value is not overwritten before it is delivered.
     */
    public static void notifySetWalletValue(final int value) {
        Cocos2dxHelper.runOnGLThread(() -> setWalletValue(value));
    }

    @CalledFromNative
    public static boolean IsRunningOnGooglePlayGamesOnPC() {
        // Dereferences the current Cocos2dxActivity directly, so the activity must exist when
        // native code asks.
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // The answer comes from a package-manager system feature check on the activity, with no
        // caching; each call asks again.
        return activity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    @CalledFromNative
    public static boolean IsDebugDefined() {
        return FriendsApplication.getInstance().isDebugDefined();
    }

    @CalledFromNative
    public static String Firebase_GetDatabaseMessageURL() {
        // Answered at once from F2PPricesProvider, whatever data it holds at this moment.
        return F2PPricesProvider.getInstance().getDatabaseMessageURL();
    }

    @CalledFromNative
    public static int Firebase_GetF2PPrice(String productId) {
        // Looked up on the calling thread, so the result reflects only prices F2PPricesProvider
        // already holds. Firebase_LoadF2PDatabasePrices, by contrast, is queued.
        return F2PPricesProvider.getInstance().getF2PPrice(productId);
    }

    @CalledFromNative
    public static void Firebase_RequestDatabaseMessageInfoConnection() {
        F2PPricesProvider.getInstance().requestDatabaseMessageInfoConnection();
    }

    @CalledFromNative
    public static String Firebase_GetOptions(String key) {
        // The key goes to the analytics manager unchanged, and its option string is returned to
        // native code.
        return PlatformServices.getAnalyticsManager().getFirebaseOption(key);
    }

    @CalledFromNative
    public static void Purchase_SetTestMode(int mode) {
        // Runs immediately on the calling thread, unlike the Samsung test-mode call below, which
        // is queued because it shows a Toast.
        PlatformBase.getInstance().getPurchaseController().setTestMode(mode);
    }

    @CalledFromNative
    public static void Purchase_HandledInAppFromLuaSide(String inventory, String currencyConfig) {
        // Both strings pass to the purchase controller as received; nothing is parsed here.
        PlatformBase.getInstance().getPurchaseController().handledInAppFromLuaSide(inventory, currencyConfig);
    }

    @CalledFromNative
    public static void Purchase_RestoreInterruptedPurchases() {
        PlatformBase.getInstance().getPurchaseController().restoreInterruptedPurchases();
    }

    @CalledFromNative
    public static void Purchase_SamsungSetOperationModeTest() {
        // Queued because samsungSetOperationModeTest shows a Toast, which needs the Android side
        // rather than the native caller's thread.
        runOnGameThread(() -> samsungSetOperationModeTest());
    }

    @CalledFromNative
    public static boolean IsUseExternalWritableDirectory() {
        return FriendsApplication.getInstance().isUseExternalWritableDirectory();
    }

    @CalledFromNative
    public static boolean IsEnableSaveDocumentCorruptionCheck() {
        // Fixed at true, with no build or configuration lookup, unlike the neighbouring flags read
        // from FriendsApplication.
        return true;
    }

    @CalledFromNative
    public static boolean IsEnabledCryptedSavefiles() {
        return FriendsApplication.getInstance().isEnabledCryptedSavefiles();
    }

    @CalledFromNative
    public static boolean IsVersionAmazon() {
        // The store flags for Amazon, Samsung and Huawei, and IsVersionF2P, use static
        // FriendsApplication methods. The other flags go through FriendsApplication.getInstance().
        return FriendsApplication.isAmazonBuild();
    }

    @CalledFromNative
    public static boolean IsVersionSamsung() {
        return FriendsApplication.isSamsungBuild();
    }

    @CalledFromNative
    public static boolean IsVersionHuawei() {
        return FriendsApplication.isHuaweiBuild();
    }

    @CalledFromNative
    public static boolean IsVersionStandalone() {
        return FriendsApplication.getInstance().isVersionStandalone();
    }

    @CalledFromNative
    public static int GetScriptPackingMode() {
        return FriendsApplication.getInstance().getScriptPackingMode();
    }

    @CalledFromNative
    public static boolean IsVersionF2P() {
        return FriendsApplication.isFreeToPlay();
    }

    @CalledFromNative
    public static boolean IsFullGame() {
        return FriendsApplication.getInstance().isFullGame();
    }

    @CalledFromNative
    public static int GetAndroidOSVersion() {
        // Returns the raw API level of the device, for example 28 on Android 9; no mapping to
        // release names is done.
        return Build.VERSION.SDK_INT;
    }

    @CalledFromNative
    public static String GetDeviceInfo() {
        return MiscHelper.getDeviceInfo();
    }

    @CalledFromNative
    public static int GetMemoryUsageInKb() {
        // Starts at 0 so that any failure below still returns a number to native code.
        int value = 0;
        try {
            int pid = android.os.Process.myPid();
            // A one-element pid array means the returned info array holds only this process, at
            // index 0.
            int[] procs = new int[]{pid};
            android.os.Debug.MemoryInfo[] mi = ((ActivityManager)Cocos2dxActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(procs);
            // getTotalPss reports proportional set size in kilobytes, which matches the method
            // name without any conversion.
            value = mi[0].getTotalPss();
        } catch(Exception e) {
        }
        // Any exception, including a missing activity, leaves value at 0, so 0 means either no
        // data or a failed query.
        return value;
    }

    @CalledFromNative
    public static void AppCenter_SendReport(String logName, String logText) {
        // The report is queued; CrashManager.reportCrash receives the name and text unchanged.
        runOnGameThread(() -> sendCrashReport(logName, logText));
    }

    @CalledFromNative
    public static void SendLogFromCppToJava(String logText) {
        // Runs on the calling thread and only adds the text to CrashManager's pending messages;
        // nothing is sent here.
        CrashManager.addPendingMessage(logText);
    }

    @CalledFromNative
    public static void ScriptManager_OnBeforeLuaCrash() {
        // Runs synchronously, so CrashManager.onStart has finished before control returns to
        // native code.
        CrashManager.onStart();
    }

    @CalledFromNative
    public static void SaveJavaDummyException() {
        // Sends a fixed "LUA CRASH" message through CrashManager on the calling thread.
        CrashManager.sendMessage("LUA CRASH");
    }

    @CalledFromNative
    public static void Firebase_OnCatalogAppKeysPassed() {
        // Queued; on the game thread this calls CrashManager.onResume and nothing else.
        runOnGameThread(() -> onCatalogAppKeysPassed());
    }

    @CalledFromNative
    public static boolean IsInternetConnectionPresent() {
        // Answered synchronously by gameAuth; no network request is queued.
        return gameAuth.isNetworkAvailable();
    }

    @CalledFromNative
    public static void OnRateTriggered() {
        // Logs first on the calling thread, so the log line exists even if the queued handler
        // never runs.
        Logger2.log("BigFishNativeBridge", "OnRateTriggered");
        runOnGameThread(() -> handleRateTriggered());
    }

    @CalledFromNative
    public static void OnRateNowPressed() {
        Logger2.log("BigFishNativeBridge", "OnRateNowPressed");
        // Same pattern as OnRateTriggered: log at once, then queue the gameAuth call.
        runOnGameThread(() -> handleRateNow());
    }

    @CalledFromNative
    public static boolean IsCanShowMainMenuRateButton() {
        return gameAuth.isCanShowMainMenuRateButton();
    }

    @CalledFromNative
    public static boolean IsCanSendEmail() {
        // Synchronous capability check answered by gameAuth.
        return gameAuth.canSendEmail();
    }

    @CalledFromNative
    public static String GetGameVersion() {
        try {
            Context context = Cocos2dxActivity.getInstance();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode;
            // From API 28 (P) the long version code is read and cast to int, which keeps only its
            // low 32 bits; older releases read the int field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int) packageInfo.getLongVersionCode();
            }
            else {
                versionCode = packageInfo.versionCode;
            }
            return String.format("%s (%d)", packageInfo.versionName, versionCode);
        }
        catch (Exception e) {
            // Any failure, such as a missing activity or a failed package lookup, yields the fixed
            // string "1.0.0" instead of an exception.
            return "1.0.0";
        }
    }

    @CalledFromNative
    public static String GetExternalFolderPath() {
        return gameAuth.getExternalDirPath();
    }

    @CalledFromNative
    public static void HideLongOperationUI() {
        // Passes true to setLongOperationUIState, which ends in LongOperationUI.hide(true) on the
        // game thread.
        setLongOperationUIState(true);
    }

    @CalledFromNative
    public static void ShowLongOperationUI() {
        // Passes true to setLongOperationUIVisible, which ends in LongOperationUI.show with the
        // activity's root layout.
        setLongOperationUIVisible(true);
    }

    @CalledFromNative
    public static void LocalNotifications_RequestAccess() {
        // Queued; LocalNotificationsManager.requestAccess runs on the game thread.
        runOnGameThread(() -> requestNotificationAccess());
    }

    @Deprecated
    @CalledFromNative
    public static void LocalNotifications_DebugTriggerNotification(int delaySec) {
        runOnGameThread(() -> debugTriggerNotification());
    }

    @Deprecated
    @CalledFromNative
    public static void LocalNotifications_SetBehavior(int behavior) {
        runOnGameThread(() -> setNotificationBehavior());
    }

    @CalledFromNative
    public static void LocalNotifications_AddTrigger(boolean hourly, String title, String message, String dayPackedString, String name) {
        // All five arguments are captured by the lambda; the hourly flag is tested only when the
        // task runs.
        runOnGameThread(() -> addNotificationTrigger( hourly, title, message, dayPackedString, name));
    }

    @CalledFromNative
    public static void LocalNotifications_RemoveTrigger() {
        // Takes no arguments; whatever removeTrigger removes is decided inside
        // LocalNotificationsManager.
        runOnGameThread(() -> removeNotificationTrigger());
    }

    @CalledFromNative
    public static boolean Firebase_AuthenticateUser() {
        // Only queues the authentication, so control returns before it runs.
        runOnGameThread(() -> authenticateUser());
        // Always false: the result of the queued authentication is not known yet at this point and
        // is never returned through this call.
        return false;
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaFacebook() {
        runOnGameThread(() -> authenticateViaFacebook());
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaGoogle() {
        runOnGameThread(() -> authenticateViaGoogle());
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaApple() {
        runOnGameThread(() -> authenticateViaApple());
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaMail(String mail, String pass) {
        // The credentials are captured by the lambda and passed on unchanged when the task runs.
        runOnGameThread(() -> authenticateViaMail(mail, pass));
    }

    @CalledFromNative
    public static void Firebase_SignOutCurrentUser() {
        runOnGameThread(() -> signOutCurrentUser());
    }

    @CalledFromNative
    public static String Firebase_GetUsersUID() {
        // Read synchronously from AuthProvider, so it reflects sign-in state only after a queued
        // authentication has completed.
        return AuthProvider.getController().getUsersUID();
    }

    @CalledFromNative
    public static void Firebase_LoadGamesCatalogVersion2() {
        // Queued load; native code reads the results later through the Firestore_Get* count and
        // element methods.
        runOnGameThread(() -> loadGamesCatalogVersion2());
    }

    @CalledFromNative
    public static void InAppPurchaseManager_InitPricesCompleted() {
        // Queued; the purchase controller's onInitPricesCompleted runs on the game thread.
        runOnGameThread(() -> initPricesCompleted());
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseNonConsumableIAP(String prodId) {
        Logger2.log("BigFishNativeBridge", "InAppPurchaseManager_PurchaseNonConsumableIAP");
        // The product id is captured and passed unchanged to purchaseNonConsumable on the game
        // thread.
        runOnGameThread(() -> purchaseNonConsumable(prodId));
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseConsumableIAP(String prodId) {
        Logger2.log("BigFishNativeBridge", "InAppPurchaseManager_PurchaseConsumableIAP");
        runOnGameThread(() -> purchaseConsumable(prodId));
    }

    @CalledFromNative
    public static void RestorePurchases(boolean forceFullRestore) {
        // The flag is captured now and tested when the task runs; see restorePurchases for the two
        // paths.
        runOnGameThread(() -> restorePurchases(forceFullRestore));
    }


    @CalledFromNative
    public static void PreventDeviceFromSleeping(boolean isScreenKeepOn) {
        // Queued because it changes the activity's keep-screen-on setting.
        runOnGameThread(() -> setDeviceSleepPrevented(isScreenKeepOn));
    }

    @CalledFromNative
    public static void Firestore_LoadGamesCatalog() {
        runOnGameThread(() -> loadGamesCatalog());
    }

    @CalledFromNative
    public static void UserDefaults_Save(String key, String value) {
        // The save is queued, but UserDefaults_Get answers immediately, so a Get issued right
        // after a Save can return the old value until the queued task has run.
        runOnGameThread(() -> saveUserDefault(key, value));
    }

    @CalledFromNative
    public static void EmailSetProps(boolean en) {
        // The flag reaches gameAuth.setAttachLogs on the game thread.
        runOnGameThread(() -> setEmailProps(en));
    }

    @CalledFromNative
    public static String UserDefaults_Get(String key) {
        // Synchronous read from gameAuth; it does not wait for queued UserDefaults_Save tasks.
        return gameAuth.getPreference(key);
    }

    @CalledFromNative
    public static void Firestore_IncUserDocumentNumField(String key) {
        // The field name is passed unchanged to CatalogProvider on the game thread.
        runOnGameThread(() -> incUserDocumentNumField(key));
    }

    @CalledFromNative
    public static void Firestore_SetUserDocumentBoolField(String key, boolean value) {
        runOnGameThread(() -> setUserDocumentBoolField(key, value));
    }

    @CalledFromNative
    public static void Firestore_SetUserDocumentStringField(String key, String value) {
        runOnGameThread(() -> setUserDocumentStringField(key, value));
    }

    @CalledFromNative
    public static void Firebase_LoadF2PDatabasePrices() {
        runOnGameThread(() -> loadF2PDatabasePrices());
    }

    @CalledFromNative
    public static void ReportCustomEvent(String EventName, String EventValue) {
        // Forwarded to gameAuth.reportEventWithParam with its third argument fixed at false.
        runOnGameThread(() -> reportCustomEvent(EventName, EventValue));
    }

    @CalledFromNative
    public static void ReportCustomEventWithMap(String EventName, Map<String, String> params) {
        // The lambda captures the same Map object rather than a copy, so changes made to it before
        // the task runs are seen by logEvent.
        runOnGameThread(() -> reportCustomEventWithMap(EventName, params));
    }

    @CalledFromNative
    public static void ReportCustomEventWithParameterName(String EventName, String paramName, String paramValue) {
        // The helper takes (key, value, event), so the event name moves to the last position here.
        runOnGameThread(() -> reportCustomEventWithParameterName(paramName, paramValue, EventName));
    }

    @CalledFromNative
    public static void ReportEventSpendVirtualCurrency(int kilos, String name) {
        // The amount and name reach the analytics manager unchanged.
        runOnGameThread(() -> reportEventSpendVirtualCurrency(kilos, name));
    }

    @CalledFromNative
    public static void ReportEventEarnVirtualCurrency(int kilos, String name) {
        runOnGameThread(() -> reportEventEarnVirtualCurrency(kilos, name));
    }

    @CalledFromNative
    public static void ReportEvent(int key) {
        // The numeric id is mapped to a GameEvent only when the task runs; see reportEventById for
        // unknown ids and the one filtered event.
        runOnGameThread(() -> reportEventById(key));
    }

    @CalledFromNative
    public static void ReportEventWithID(int key, String value) {
        runOnGameThread(() -> reportEventWithId(key, value));
    }

    @CalledFromNative
    public static String RuntimePlatformMap_Get(String key) {
        // Synchronous read; it does not wait for RuntimePlatformMap_Put tasks still in the queue.
        return gameAuth.getValue(key);
    }

    @CalledFromNative
    public static void RuntimePlatformMap_Put(String key, String value) {
        // Queued, so a Get issued right after a Put can still see the previous value.
        runOnGameThread(() -> putRuntimePlatformValue(key, value));
    }

    @CalledFromNative
    public static void OnNewsletterPressed() {
        Logger2.log("BigFishNativeBridge", "OnNewsletterPressed");
        // Queued; on the game thread this calls gameAuth.openNewsletter.
        runOnGameThread(() -> handleNewsletterRefresh());
    }

    @CalledFromNative
    public static void OnMainMenuAppeared() {
        Logger2.log("BigFishNativeBridge", "OnMainMenuAppeared");
    }

    @CalledFromNative
    public static void OnMainMenuDisappeared() {
        Logger2.log("BigFishNativeBridge", "OnMainMenuDisappeared");
    }

    @CalledFromNative
    public static void OpenEmail(String to, String subject, String bodyText)
    {
        // The three strings pass unchanged to gameAuth.sendFeedbackEmail on the game thread.
        runOnGameThread(() -> handleOpenEmailRefresh(to, subject, bodyText));
    }

    @CalledFromNative
    public static void OpenGameStoreURL(String url) {
        runOnGameThread(() -> openGameStore(url));
    }

    @CalledFromNative
    public static void OnMoreGamesPressed() {
        Logger2.log("BigFishNativeBridge", "OnMoreGamesPressed");
        // Queued; on the game thread this calls gameAuth.openStorePage.
        runOnGameThread(() -> handleGameDataRefresh());
    }

    @CalledFromNative
    public static boolean IsCanShowNewsletterButton() {
        // Inverts gameAuth.isNewsletterButtonHidden, so a hidden button reports false.
        return !gameAuth.isNewsletterButtonHidden();
    }

    @CalledFromNative
    public static void OnGuidePressed() {

    }

    @CalledFromNative
    public static void OnMainMenuGiveFeedback() {
        Logger2.log("BigFishNativeBridge", "OnMainMenuGiveFeedback");
        runOnGameThread(() -> handleMainMenuGiveFeedback());
    }

    @CalledFromNative
    public static String IAPHandler_GetIAPProperty(String iapId, int index) {
        // Answered synchronously by the purchase controller for the given id and property index.
        return PlatformBase.getInstance().getPurchaseController().getIAPProperty(iapId, index);
    }

    @CalledFromNative
    public static void OnAlreadyPurchasedPressed() {
        Logger2.log("BigFishNativeBridge", "OnAlreadyPurchasedPressed");
        // Queued; this calls the same restorePurchases(true) that RestorePurchases(false) uses.
        runOnGameThread(() -> handleAlreadyPurchased());
    }

    @CalledFromNative
    public static void OnPrivacyPolicyPressed() {
        Logger2.log("BigFishNativeBridge", "OnPrivacyPolicyPressed");
        runOnGameThread(() -> handlePrivacyPolicy());
    }

    @CalledFromNative
    public static void OnTermsOfUsePressed() {
        Logger2.log("BigFishNativeBridge", "OnTermsOfUsePressed");
        runOnGameThread(() -> handleTermsOfUse());
    }

    @CalledFromNative
    public static void OnUnlockNowPressed() {
        Logger2.log("BigFishNativeBridge", "OnUnlockNowPressed");
        runOnGameThread(() -> handleUnlockNow());
    }
    
    @CalledFromNative
    public static void OnSupportPressed() {
        Logger2.log("BigFishNativeBridge", "OnSupportPressed");
        runOnGameThread(() -> handleSupport());
    }

    @CalledFromNative
    public static String RequestExternalWritePermission() {
        // Answers synchronously with the status string from gameAuth.
        return gameAuth.getWritePermissionStatus();
    }

    @CalledFromNative
    public static void Firestore_SetUserData(String jsonString) {
        // The JSON text is passed unchanged to CatalogProvider.setUserData on the game thread.
        runOnGameThread(() -> setUserData(jsonString));
    }

    @CalledFromNative
    public static int Firestore_GetGamesDataCount() {
        // Native code reads catalog data as a count followed by per-index elements; both are
        // answered at once from CatalogProvider, with no queuing.
        return CatalogProvider.getInstance().getGamesDataCount();
    }

    @CalledFromNative
    public static String Firestore_GetGamesDataElement(int index) {
        // The index goes to CatalogProvider as given; any range checking happens there.
        return CatalogProvider.getInstance().getGamesDataElement(index);
    }

    @CalledFromNative
    public static int Firestore_GetUserDataCount() {
        return CatalogProvider.getInstance().getUserDataCount();
    }

    @CalledFromNative
    public static String Firestore_GetUserDataElement(int index) {
        return CatalogProvider.getInstance().getUserDataElement(index);
    }

    @CalledFromNative
    public static String GetDeviceUDID() {
        // Read synchronously from the AuthProvider controller.
        return AuthProvider.getController().getDeviceUDID();
    }

    @CalledFromNative
    public static void SetIsUseFriendsKeyboard(boolean isUse) {
        // Queued; it toggles the keyboard choice on the current Cocos2dxActivity.
        runOnGameThread(() -> setUseFriendsKeyboard(isUse));
    }

    @CalledFromNative
    public static void SetKeyboardProperties(int maxLen, boolean secureEntry) {
        // Applied only if the edit text exists when the task runs; see applyKeyboardProperties.
        runOnGameThread(() -> applyKeyboardProperties(maxLen, secureEntry));
    }

    @CalledFromNative
    public static void SetNativeLocale(int lang) {
        runOnGameThread(() -> applyNativeLocale(lang));
    }

    @CalledFromNative
    public static void PlayField_SetCurrentSceneName(String sn) {
        // Stored through gameAuth.setDescription, which getCurrentSceneName reads back once the
        // queued task has run.
        runOnGameThread(() -> setCurrentSceneName(sn));
    }

    @CalledFromNative
    public static void SaveWallpaperJpg(byte[] src) {
        Logger2.log("BigFishNativeBridge", "SaveWallpaperJpg");
        // The byte array is captured by reference, not copied, and is read only when the save
        // finally runs.
        Runnable saveTask = () -> saveWallpaperBytes(src);
        // Two stages: the queued task first checks or requests storage permission, then runs the
        // save either directly or from the permission callback.
        runOnGameThread(() -> runWithStoragePermission(saveTask));
    }

    @CalledFromNative
    public static String GetCurrentGameAlias() {
        // Returns gameAuth's bundle suffix as the alias, synchronously.
        return gameAuth.getBundleSuffix();
    }

    @CalledFromNative
    public static String AudioStreamFactory_GetAudioEngineName() {
        return FriendsApplication.getInstance().getAudioEngineName();
    }

    /**
     * The advertisement calls run directly on the calling thread, not through runOnGameThread, and
     * need Cocos2dxActivity.getInstance() to be available at that moment.
     */
    @CalledFromNative
    public static boolean  Advertisement_IsAdShowingNow() {
        return Cocos2dxActivity.getInstance().getAdHandler().IsAdShowingNow();
    }

    @CalledFromNative
    public static boolean Advertisement_IsDevMode() {
        return Cocos2dxActivity.getInstance().getAdHandler().IsAdvertisementDevMode();
    }

    @CalledFromNative
    public static void Advertisement_CancelAdLoading() {
        Cocos2dxActivity.getInstance().getAdHandler().CancelAdLoading();
    }

    @CalledFromNative
    public static String CopyUserFilesInternal(boolean resetInvalidFiles, boolean createEmptyResumePregame, boolean import_) {
        // Runs the export synchronously on the calling thread and returns its string result;
        // import_ carries the underscore because import is a Java keyword.
        return gameAuth.exportSaves(resetInvalidFiles, createEmptyResumePregame, import_);
    }

    @CalledFromNative
    public static void Firestore_GetDBWalletValue(boolean absolute) {
        // Queued; the absolute flag is passed unchanged to AuthProvider.
        runOnGameThread(() -> loadDBWalletValue(absolute));
    }

    @CalledFromNative
    public static void Firestore_UpdateDBWalletValue(int getCondition, int walletId, int val) {
        // The three integers reach updateDBWalletValue in the same order.
        runOnGameThread(() -> updateDBWalletValue(getCondition, walletId, val));
    }

    public static void notifyNoOpWithFlag(final boolean flag) {
        Cocos2dxHelper.runOnGLThread(() -> noOpWithFlag());
    }

    public static void notifyNoOp() {
        Cocos2dxHelper.runOnGLThread(() -> noOp());
    }

    /**
     * Purchase and rewarded-ad results reach native code only through GL-thread lambdas, the same
     * thread that handles log and wallet callbacks.
     */
    public static void notifyPurchaseCompleted(final String prodName) {
        Cocos2dxHelper.runOnGLThread(() -> onPurchaseCompleted(prodName));
    }

    public static void notifyPurchaseFailed(final String prodName) {
        Cocos2dxHelper.runOnGLThread(() -> onPurchaseFailed(prodName));
    }

    public static void notifyRewardedAdFailed(final String prodName) {
        Cocos2dxHelper.runOnGLThread(() -> onRewardedAdFailed(prodName));
    }

    public static void notifyRewardedAdShown(final String prodName) {
        Cocos2dxHelper.runOnGLThread(() -> onRewardedAdShown(prodName));
    }

    public static String[] getAllIapIds() {
        // Unlike the notify* methods, this calls native code directly on the current thread.
        return nativeIAPHandlerGetAllIds();
    }

    public static boolean isIapIdConsumable(String id) {
        // Also a direct native call on the current thread, with no GL-thread hop.
        return nativeIAPHandlerIsIdConsumable(id);
    }

    /**
     * The private callback natives are called only from lambdas posted with
     * Cocos2dxHelper.runOnGLThread; the two private query natives are called directly by
     * getAllIapIds and isIapIdConsumable.
     */
    private static native void nativeIAPHandlerOnInAppPurchaseManagerInited();

    private static native void nativeIAPHandlerConfirmId(String id);

    private static native void nativeIAPHandlerOnPurchaseCallback(String productId, boolean isEnabled, String total, String currency);

    private static native void nativeOnPurchaseCompleted(String productId);

    private static native void nativeOnPurchaseFailed(String productId);

    private static native void nativeOnConsentFormMessage(String message);

    private static native void nativeOnRewardedAdFailed(String id);

    private static native void nativeOnRewardedAdShown(String id);

    private static native String[] nativeIAPHandlerGetAllIds();

    private static native boolean nativeIAPHandlerIsIdConsumable(String id);

    /**
     * Selected by logToConsoleInternal when limitToConsole is true.
     */
    public static native void nativeLogToConsoleOnly(String message);

    /**
     * Selected by logToConsoleInternal when limitToConsole is false, and always for lines replayed
     * by flushPendingLogs.
     */
    public static native void nativeLogToConsole(String message);

    public static native boolean nativeIsPurchased();
    private static void noOpWithFlag() {

    }

    private static void noOp() {

    }

    private static void onPurchaseCompleted(String prodName) {
        nativeOnPurchaseCompleted(prodName);
    }

    /**
     * Called only from setWalletValue on the GL thread.
     */
    public static native void nativeGameAppSetWalletValue(int value);

    /**
     * Invoked by name: the string passes unchanged to native code, which decides what the name
     * refers to.
     */
    public static native void nativeGameAppCallFunction(String funcName);

    public static native void nativeGameAppCallFunctionWithString(String funcName, String funcParam);

    private static void onPurchaseFailed(String prodName) {
        nativeOnPurchaseFailed(prodName);
    }

    private static void onConsentFormMessage(String message) {
        nativeOnConsentFormMessage(message);
    }

    private static void onRewardedAdFailed(String id) {
        nativeOnRewardedAdFailed(id);
    }

    private static void onRewardedAdShown(String id) {
        nativeOnRewardedAdShown(id);
    }

    /**
     * Posts to the GL thread, so the named function runs after this method returns.
     */
    public static void notifyCallGameFunction(final String funcName) {
        Cocos2dxHelper.runOnGLThread(() -> callGameFunction(funcName));
    }

    public static void notifyCallGameFunctionWithString(final String funcName, final String funcParam) {
        Cocos2dxHelper.runOnGLThread(() -> callGameFunctionWithString(funcName, funcParam));
    }

    public static void notifyInAppPurchaseManagerInited() {
        // Posted to the GL thread so native purchase setup is told on the same thread as the other
        // purchase callbacks.
        Cocos2dxHelper.runOnGLThread(() -> onInAppPurchaseManagerInited());
    }

    public static void notifyConfirmId(final String id) {
        Cocos2dxHelper.runOnGLThread(() -> confirmId(id));
    }

    public static void notifyConsentFormMessage(final String message) {
        Cocos2dxHelper.runOnGLThread(() -> onConsentFormMessage(message));
    }

    public static void notifyPurchaseCallback(final String productId, final boolean isEnabled, final String total, final String currency) {
        // All four values are captured and passed unchanged to the native purchase callback.
        Cocos2dxHelper.runOnGLThread(() -> onPurchaseCallback(productId, isEnabled, total, currency));
    }

    private static void callGameFunction(String funcName) {
        nativeGameAppCallFunction(funcName);
    }

    private static void callGameFunctionWithString(String funcName, String funcParam) {
        nativeGameAppCallFunctionWithString(funcName, funcParam);
    }

    public static void setLongOperationUIState(boolean visible) {
        (LOG).info("HideLongOperationUI");
        // The flag goes through unchanged to applyLongOperationUIState, which passes it to
        // LongOperationUI.hide.
        runOnGameThread(() -> applyLongOperationUIState(visible));
    }

    public static void setLongOperationUIVisible(boolean visible) {
        (LOG).info("ShowLongOperationUI");
        // The flag goes through unchanged to applyLongOperationUI, which passes it to
        // LongOperationUI.show.
        runOnGameThread(() -> applyLongOperationUI(visible));
    }

    private static void handleNewsletterRefresh() {
        gameAuth.openNewsletter();
    }

    private static void handleGameDataRefresh() {
        gameAuth.openStorePage();
    }

    private static void onCatalogAppKeysPassed() {
        CrashManager.onResume();
    }

    private static void addNotificationTrigger(boolean hourly, String title, String message, String dayPackedString, String name) {
        // hourly picks addHourlyTrigger over addTrigger; both receive the same
        // LocalNotificationData built from the four strings.
        if(hourly) {
            LocalNotificationsManager.getInstance().addHourlyTrigger(new NotificationPrefs.LocalNotificationData(title, message, dayPackedString, name));
        } else {
            LocalNotificationsManager.getInstance().addTrigger(new NotificationPrefs.LocalNotificationData(title, message, dayPackedString, name));
        }
    }

    private static void debugTriggerNotification() {

    }

    private static void removeNotificationTrigger() {
        LocalNotificationsManager.getInstance().removeTrigger();
    }

    private static void requestNotificationAccess() {
        LocalNotificationsManager.getInstance().requestAccess();
    }

    private static void authenticateUser() {
        AuthProvider.getController().authenticateUser();
    }

    private static void authenticateViaFacebook() {
        AuthProvider.getController().authenticateViaFacebook();
    }

    private static void authenticateViaGoogle() {
        AuthProvider.getController().authenticateViaGoogle();
    }

    private static void authenticateViaApple() {
        AuthProvider.getController().authenticateViaApple();
    }

    private static void authenticateViaMail(String mail, String pass) {
        AuthProvider.getController().authenticateViaMail(mail, pass);
    }

    private static void signOutCurrentUser() {
        AuthProvider.getController().signOutCurrentUser();
    }

    private static void loadGamesCatalog() {
        CatalogProvider.getInstance().loadGamesCatalog();
    }

    private static void loadGamesCatalogVersion2() {
        CatalogProvider.getInstance().loadGamesCatalogVersion2();
    }

    private static void saveUserDefault(String key, String value) {
        // Runs on the game thread; this is where a queued UserDefaults_Save actually reaches
        // gameAuth.
        gameAuth.savePreference(key, value);
    }

    private static void setEmailProps(boolean isUse) {
        // The boolean from EmailSetProps becomes gameAuth's attach-logs setting.
        gameAuth.setAttachLogs(isUse);
    }

    private static void setUserData(String jsonString) {
        CatalogProvider.getInstance().setUserData(jsonString);
    }

    private static void setCurrentSceneName(String sn) {
        gameAuth.setDescription(sn);
    }

    private static void setUseFriendsKeyboard(boolean isUse) {
        // Reads the current activity when the task runs, not when native code asked.
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        activity.setUseFriendsKeyboard(isUse);
    }

    private static void setDeviceSleepPrevented(boolean isScreenKeepOn) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        activity.setKeepScreenOn(isScreenKeepOn);
    }

    private static void incUserDocumentNumField(String fieldName) {
        CatalogProvider.getInstance().incUserDocumentNumField(fieldName);
    }

    private static void setUserDocumentBoolField(String key, boolean value) {
        CatalogProvider.getInstance().setUserDocumentBoolField(key, value);
    }

    private static void setUserDocumentStringField(String key, String value) {
        CatalogProvider.getInstance().setUserDocumentStringField(key, value);
    }

    private static void loadF2PDatabasePrices() {
        F2PPricesProvider.getInstance().loadF2PDatabasePrices();
    }

    private static void putRuntimePlatformValue(String key, String value) {
        // Runs on the game thread; only after this do RuntimePlatformMap_Get and getConfigStore
        // see the new value.
        gameAuth.putValue(key, value);
    }

    private static void initPricesCompleted() {
        PlatformBase.getInstance().getPurchaseController().onInitPricesCompleted();
    }

    private static void restorePurchases(boolean forceFullRestore) { //true for complete restore
        // true calls restoreAllPurchases; false calls restorePurchases(true), the same call
        // OnAlreadyPurchasedPressed makes.
        if (forceFullRestore)
            PlatformBase.getInstance().getPurchaseController().restoreAllPurchases();
        else
            PlatformBase.getInstance().getPurchaseController().restorePurchases(true);
    }

    private static void samsungSetOperationModeTest() {
        PurchaseCallbacks controller = PlatformBase.getInstance().getPurchaseController();
        try {
            // This is looked up by reflection because the method is not called through
            // PurchaseCallbacks. Only a controller class with a public no-argument
            // Samsung_SetOperationModeTest is affected.
            Method setSamsungOperationMode = controller.getClass().getMethod("Samsung_SetOperationModeTest");
            setSamsungOperationMode.invoke(controller);
            // The Toast appears only after invoke has returned without throwing.
            Toast.makeText(Cocos2dxActivity.getInstance(), "Samsung: OPERATION_MODE_TEST is set successfully!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            LOG.info("IPurchaseController has no method Samsung_SetOperationModeTest");
        }
    }

    private static void purchaseNonConsumable(String props) {
        PlatformBase.getInstance().getPurchaseController().purchaseNonConsumable(props);
    }

    private static void purchaseConsumable(String props) {
        PlatformBase.getInstance().getPurchaseController().purchaseConsumable(props);
    }

    private static void reportEventById(int toIndex) {
        // A null from fromId means the id matches no GameEvent; the task then only logs a warning.
        GameEvent eventName = GameEvent.fromId(toIndex);
        if (eventName == null) {
            Logger2.warn("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + toIndex);
            return;
        }
        // GAME_HINT_REQUEST is dropped here, while reportEventWithId still forwards it with a
        // value.
        if (eventName != GameEvent.GAME_HINT_REQUEST)
            gameAuth.reportEvent(eventName);
    }

    private static void reportEventWithId(int key, String value) {
        // Same id lookup and warning as reportEventById, but without the GAME_HINT_REQUEST filter.
        GameEvent eventName = GameEvent.fromId(key);
        if (eventName == null) {
            Logger2.warn("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + key);
            return;
        }
        gameAuth.reportEventWithValue(eventName, value);
    }

    private static void reportEventSpendVirtualCurrency(int value, String currencyName) {
        PlatformServices.getAnalyticsManager().reportSpendVirtualCurrency(value, currencyName);
    }

    private static void reportEventEarnVirtualCurrency(int value, String currencyName) {
        PlatformServices.getAnalyticsManager().reportEarnVirtualCurrency(value, currencyName);
    }

    private static void reportCustomEvent(String event, String value) {
        gameAuth.reportEventWithParam(event, value, false);
    }

    private static void reportCustomEventWithMap(String event, Map param) {
        // Passed on with a raw Map type and a fixed false third argument.
        PlatformServices.getAnalyticsManager().logEvent(event, param,false);
    }

    private static void reportCustomEventWithParameterName(String key, String value, String event) {
        // The single key and value are turned into a parameter map by StringHelper.pairToMap
        // before logging.
        Map<String, String> params = StringHelper.pairToMap(key, value);
        PlatformServices.getAnalyticsManager().logEvent(event, params,false);
    }

    private static void loadDBWalletValue(boolean absolute) {
        AuthProvider.getController().loadDBWalletValue(absolute);
    }

    private static void updateDBWalletValue(int getCondition, int walletId, int val) {
        AuthProvider.getController().updateDBWalletValue(getCondition, walletId, val);
    }

    private static void onInAppPurchaseManagerInited() {
        BigFishNativeBridge.nativeIAPHandlerOnInAppPurchaseManagerInited();
    }

    private static void confirmId(String id) {
        BigFishNativeBridge.nativeIAPHandlerConfirmId(id);
    }

    private static void onPurchaseCallback(String productId, boolean isEnabled, String total, String currency) {
        BigFishNativeBridge.nativeIAPHandlerOnPurchaseCallback(productId, isEnabled, total, currency);
    }

    private static void applyLongOperationUIState(boolean visible) {
    // Receives the flag from setLongOperationUIState and passes it straight to hide.
    Cocos2dxActivity.getInstance().getLongOperationUI().hide(visible);
}

    private static void applyLongOperationUI(boolean visible) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // Passes the activity and its root layout so the UI attaches to the current screen.
        activity.getLongOperationUI().show(activity, activity.getRootLayout(), visible);
    }

    private static void setWalletValue(int value) {
        // Runs on the GL thread from the lambda posted by notifySetWalletValue.
        BigFishNativeBridge.nativeGameAppSetWalletValue(value);
    }

    private static void openGameStore(String url) {
        gameAuth.openGameStore(url);
    }

    private static void sendCrashReport(String logName, String logText) {
        CrashManager.reportCrash(logName, logText);
    }

    private static void setNotificationBehavior() {
    }

    private static void handleAlreadyPurchased() {
        // Shares its restore path with RestorePurchases(false).
        PlatformBase.getInstance().getPurchaseController().restorePurchases(true);
    }

    private static void handleMainMenuGiveFeedback() {
        gameAuth.giveFeedback();
    }

    private static void handleOpenEmailRefresh(String to, String subject, String bodyText)
    {
        gameAuth.sendFeedbackEmail( to,  subject,  bodyText);
    }

    private static void handlePrivacyPolicy() {
        gameAuth.openPrivacyPage();
    }

    private static void handleTermsOfUse() {
        gameAuth.openTermsPage();
    }

    private static void handleUnlockNow() {
        PlatformBase.getInstance().getPurchaseController().unlockNow();
    }
    
    private static void handleSupport() {
        gameAuth.openSupport();
    }

    private static void handleRateTriggered() {
        gameAuth.onRateTriggered();
    }

    private static void handleRateNow() {
        gameAuth.rateNow();
    }


    private static void runAfterPermission(Runnable r, boolean permissionGranted) {
        // Runs the task whatever permissionGranted says; the outcome is then left to the task
        // itself.
        r.run();
    }

    // Runs the task right away if storage access is granted, otherwise after the permission request
    private static void runWithStoragePermission(Runnable r) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // When the permission is already held, the task runs on the current queued task with no
        // callback.
        if (PermissionHelper.hasStoragePermission(activity)) {
            r.run();
        } else {
            // The permission helper calls this lambda back later, so the save runs after this
            // method has returned.
            activity.getPermissionHelper().requestWriteStoragePermission(granted -> runAfterPermission(r, granted));
        }
    }

    private static void saveWallpaperBytes(byte[] src) {
        Cocos2dxActivity activity =  Cocos2dxActivity.getInstance();
        // The dialog pair is chosen by the boolean from ImageUtils.saveWallpaper; both texts come
        // from string resources.
        if (ImageUtils.saveWallpaper(src, activity))
            activity.showDialog(activity.getResources().getString(R.string.wallpaper_saved_title), activity.getResources().getString(R.string.wallpaper_saved_message));
        else
            activity.showDialog(activity.getResources().getString(R.string.wallpaper_failed_title), activity.getResources().getString(R.string.wallpaper_failed_message));
    }


    private static void applyKeyboardProperties(int maxLen, boolean secureEntry) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // The edit text is read on each call; properties sent while it is absent are not stored
        // for later.
        TextView tv = activity.getGLSurfaceView().getCocos2dxEditText();
        if (tv!=null) {
            // Replaces the whole filter array on the edit text with the filters built for this
            // length and secure-entry pair.
            tv.setFilters(TextInputHelper.createInputFilters(maxLen, secureEntry));
        }
    }

    private static void applyNativeLocale(int lang) {
        // The language number passes unchanged to gameAuth.setLanguage.
        gameAuth.setLanguage(lang);
    }

    public static NativeCallbacks getGameAuth() {
        return gameAuth;
    }

    private static void runOnGameThread(Runnable r) {
        // Every queued entry point in this class goes through here, so switching the executor
        // changes the thread for all of them at once.
        gameAuth.runOnUiThread2(r);
    }

    private static final BigFishNativeBridge instance = new BigFishNativeBridge();
    /**
     * Static flag shared by the whole class, written only through setModalDialogShown.
     */
    private static boolean modalDialogShown;

    public static BigFishNativeBridge getInstance() {
        return instance;
    }

    /**
     * The keys the native game passes are read from the runtime platform map it fills.
     */
    public static ConfigStore getConfigStore() {
        // Each call returns a new lambda that reads gameAuth on every lookup, so it sees values as
        // they are at lookup time, not a snapshot.
        return key -> gameAuth.getValue(key);
    }

    public static void onModalDialogShown() {
        // Always sets the flag to true; clearing it needs setModalDialogShown(false).
        setModalDialogShown(true);
    }

    public static void setModalDialogShown(boolean shown) {
        modalDialogShown = shown;
    }

    public String getCurrentSceneName() {
        // Returns the description last stored by a PlayField_SetCurrentSceneName task that has
        // already run.
        return gameAuth.getDescription();
    }

    public boolean checkForInternetConnection(boolean showError) {
        // showError is passed to gameAuth.ensureNetwork, which decides whether an error is shown.
        return gameAuth.ensureNetwork(showError);
    }

    public String callLuaFunctionForString(String funcName) {
        // Calls native code directly on the current thread and returns its string, unlike
        // callGameFunction, which goes through the GL thread.
        return nativeGameAppCallFunctionForString(funcName);
    }

    private static native String nativeGameAppCallFunctionForString(String funcName);
}
