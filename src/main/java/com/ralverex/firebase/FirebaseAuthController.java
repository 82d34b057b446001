/*
 * Connects the game, reached through named calls on BigFishNativeBridge, to Firebase Auth and
 * Firestore on the "Catalog" app, covering email and platform sign-in, wallet gems and sign-out.
 * After any successful sign-in, registerUserInDBIfNeeded reads Users/{uid}. If the document is
 * missing or has no "deleted" field, it merges the game's wallet into the stored gems, records the
 * device and the game, and attaches a snapshot listener that pushes server gem values back to the
 * game. Signing out writes a "deleted" timestamp to the user document, then signs out of Firebase
 * and the platform. Any later read or snapshot that sees that field forces the same global
 * sign-out. The session's user id is the shared state that nearly every Firestore path depends on,
 * and the methods that require it throw RuntimeException when it is absent.
 */
package com.ralverex.firebase;

import platform.AuthPlatform;

import android.content.Intent;

import app.auth.AuthClientFactory;
import app.auth.AuthIdClient;
import app.auth.AuthProvider;
import app.auth.AuthSession;
import app.auth.FirebaseAuthUtils;

import app.util.CollectionQuery;
import app.util.MiscHelper;
import app.util.StringHelper;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import logging.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements the game-facing auth controller. The platform and auth-helper fields receive this
 * instance so that their sign-in results can come back through registerUserInDBIfNeeded and the
 * other public methods.
 */
public class FirebaseAuthController implements com.ralverex.firebase.AuthProvider.AuthController {
    private final Logger2 log = Logger2.getLogger("FirebaseAuthController");
    private final AuthPlatform platform = new FirebaseAuthPlatform(this);
    private final AuthIdClient authHelper = AuthClientFactory.create(this);
    /**
     * Holds the signed-in user id. getUserDocument and every "No user" check read it, so it must
     * be set before any user document is accessed.
     */
    private final AuthSession session = new AuthSession();

    private final String gemsKey = "gems";
    private final String registrationBonusKey = "registrationBonus";
    private final String startWalletValueKey = "startWalletValue";
    /**
     * Id of a settings document kept in the Users collection beside the real user documents; it
     * supplies startWalletValue and registrationBonus.
     */
    private final String tweaksKey = "!TWEAKS";
    /**
     * The single active snapshot listener on the user document, or null. It is replaced only
     * through stopListening and listenUserData.
     */
    private ListenerRegistration userListener;
    /**
     * Set when the per-game document already exists at startup, and cleared by the first non-zero
     * gems snapshot.
     */
    private boolean hasUserDoc;

    /**
     * Forwards activity results to the platform sign-in flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void authenticateViaFacebook() {
        platform.signInWithFacebook();
    }

    @Override
    public void authenticateViaGoogle() {
        platform.signInWithGoogle();
    }

    @Override
    public String getDeviceUDID() {
        return MiscHelper.getAndroidId(Cocos2dxActivity.getInstance());
    }

    @Override
    public void authenticateViaApple() {
        // Only initializes the Firebase app; no Apple sign-in request is started here.
        FirestoreCatalog.initFirebaseApp();
    }

    @Override
    public void authenticateUser() {
        FirestoreCatalog.initFirebaseApp();

        // Firestore accepts settings only before the instance is first used, so this step must
        // come before restoreSession triggers any reads.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(false).build();
        getFirestore().setFirestoreSettings(settings);

        // Once the session is restored, control continues in authenticateUserContinue through
        // onTweaksRetry.
        authHelper.restoreSession(this::onTweaksRetry);
    }

    private void onTweaksRetry() {
        authenticateUserContinue();
    }

    private void authenticateUserContinue() {
        log.info("AuthenticateUser_Continue");

        String userId = session.getUserId();
        // The game learns whether a user was restored ("1") or not ("0") before any document has
        // loaded.
        BigFishNativeBridge.notifyCallGameFunctionWithString("g_AuthenticateUserCallback",
            userId != null ? "1" : "0");

        // With no user, only the default settings are sent to the game. With a user, the game's
        // current wallet is captured first so it can be merged if the game document turns out to
        // be missing.
        if (userId == null) {
            getTweaksRef().get().addOnCompleteListener(task -> onTweaksLoaded(task));
        } else {
            int gems = getWalletValue();
            fetchGameData(doc -> onUserDocument(gems, (DocumentSnapshot) doc));
        }
    }

    private void onTweaksLoaded(Task task) {
        // Stops when the read failed; handleTaskFailure returns true in that case.
        if (FirebaseAuthUtils.handleTaskFailure(task, "tweaksDoc: ")) return;

        DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
        // Only a server copy of an existing document is used. Otherwise nothing is sent and the
        // long-operation UI is left as it was.
        if (doc.exists() && !doc.getMetadata().isFromCache()) {
            Map<String, Object> settings = doc.getData();
            long startWalletValue = FirebaseAuthUtils.getLong(settings, startWalletValueKey);
            long registrationBonus = FirebaseAuthUtils.getLong(settings, registrationBonusKey);

            BigFishNativeBridge.notifyCallGameFunctionWithString("GetWalletValue", Long.toString(startWalletValue));
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_setRegistrationBonus", Long.toString(registrationBonus));

            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    private int getWalletValue() {
        try {
            // A null or non-numeric reply, or any exception from the bridge, yields 0. For
            // example, "abc" gives 0.
            String value = BigFishNativeBridge.getInstance().callLuaFunctionForString("GameApp_GetWalletValue");
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private void onUserDocument(int gems, DocumentSnapshot doc) {
        // A null snapshot means the read failed in deliverGameData. Both that and a missing
        // document lead to merging gems from the settings document.
        if (doc == null || !doc.exists()) {
            getTweaksRef().get().addOnCompleteListener(task -> mergeGemsFromTweaks(gems, task));
        } else {
            hasUserDoc = true;
        }
        // Both calls run right away, without waiting for the settings read started above.
        registerDeviceInDB();
        listenUserData();
    }

    private DocumentReference getTweaksRef() {
        return getFirestore().collection("Users").document(tweaksKey);
    }

    private void fetchGameData(CollectionQuery.Consumer2 cb) {
        String appName = FriendsApplication.getInstance().getPackageName();
        // The game document id is the package name with the fixed prefix removed. A package that
        // lacks that prefix is used whole.
        appName = appName.replace("com.ffsvideogames.", "");

        DocumentReference userRef = getUserDocument();
        userRef.collection("games").document(appName).get().addOnCompleteListener(task -> deliverGameData(cb, task));
    }

    private static void deliverGameData(CollectionQuery.Consumer2 cb, Task task) {
        // The failure is only logged, so the callback still runs, with null, and onUserDocument
        // handles both outcomes.
        FirebaseAuthUtils.handleTaskFailure(task, "curGameData: ");

        DocumentSnapshot model = task.getException() == null ? (DocumentSnapshot) task.getResult() : null;
        cb.apply(model);
    }

    @Override
    public void signOutCurrentUser() {
        log.debug(true, "SignOutCurrentUserFromUI");
        FirestoreCatalog.initFirebaseApp();

        // With no user, sign-out does nothing at all, not even the long-operation UI.
        if (session.getUserId() != null) {
            BigFishNativeBridge.ShowLongOperationUI();
            OnFailureListener onFailure = err -> onSignOutError(err);
            // The same failure listener is later handed to fetchUserId and to the batch commit, so
            // every failing step reports NO_CONNECTION and hides the UI.
            getUserDocument().get().addOnCompleteListener(task -> onSignOutDocLoaded(onFailure, task));
        }
    }

    /**
     * Hides the long-operation UI when there is no user, so a chained callback that stops here
     * does not leave the game waiting.
     */
    private boolean checkUser(String tag) {
        if (session.getUserId() == null) {
            log.warn("No user! " + tag);
            BigFishNativeBridge.HideLongOperationUI();
            return false;
        }
        return true;
    }

    @Override
    public void authenticateViaMail(String email, String password) {
        BigFishNativeBridge.ShowLongOperationUI();
        FirestoreCatalog.initFirebaseApp();

        // Uses the auth instance of the same "Catalog" app that getFirestore uses, so the
        // signed-in user matches the Firestore data.
        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));

        Task<AuthResult> task = auth.signInWithEmailAndPassword(email, password);
        task.addOnCompleteListener(task1 -> onSignInComplete(auth, email, password, task1));
    }

    private void onSignInComplete(FirebaseAuth auth, String email, String password, Task task) {
        String displayMessage = "";
        boolean notFound = false;

        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            if (exception != null) {
                String errorStr = "";

                try {
                    // Rethrowing lets the catch clauses pick the exception type. Auth errors keep
                    // their error code, and network errors become "NO_CONNECTION".
                    throw exception;
                } catch (FirebaseAuthException e) {
                    errorStr = e.getErrorCode();
                } catch (FirebaseNetworkException e) {
                    errorStr = "NO_CONNECTION";
                } catch (Exception ignored) {
                    // other errors are reported as a lost connection
                }

                // Maps the error to a game code. Wrong password gives "17009", invalid email gives
                // "17008", and any other code stays "NO_CONNECTION". User-not-found clears the
                // code so that an account is created instead.
                String errorCode = "NO_CONNECTION";
                if (errorStr.equals("ERROR_USER_NOT_FOUND")) {
                    errorCode = "";
                    notFound = true;
                } else if (errorStr.equals("ERROR_WRONG_PASSWORD")) {
                    errorCode = "17009";
                } else if (errorStr.equals("ERROR_INVALID_EMAIL")) {
                    errorCode = "17008";
                }

                // A toast is shown for every failure except user-not-found.
                if (!StringHelper.isNullOrEmpty(errorCode)) {
                    String message = String.format("[%s] %s", errorStr, exception.getClass().getName());
                    log.info("signInWithEmailAndPassword error: " + message);

                    FirebaseAuthUtils.showToast(exception.getLocalizedMessage());
                }

                displayMessage = errorCode;
            }
        }

        if (!StringHelper.isNullOrEmpty(displayMessage)) {
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", displayMessage);
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }

        AuthResult regResult = task.isSuccessful() ? (AuthResult) task.getResult() : null;

        // A successful sign-in with a user registers directly. A not-found user, or a success
        // without a user, creates the account first.
        if (!notFound && (regResult == null || regResult.getUser() != null)) {
            registerUserInDBIfNeeded(AuthProvider.Mail);
        } else {
            // createUserWithEmail
            Task<AuthResult> reg = auth.createUserWithEmailAndPassword(email, password);
            reg.addOnCompleteListener(regTask -> onAuthResult(regTask));
        }
    }

    private void onAuthResult(Task task) {
        if (task.isSuccessful()) {
            AuthResult regResult = (AuthResult) task.getResult();

            if (regResult.getUser() != null) {
                registerUserInDBIfNeeded(AuthProvider.Mail);
            } else {
                BigFishNativeBridge.HideLongOperationUI();
            }
        } else {
            // Every account-creation failure is reported to the game as "NO_CONNECTION", whatever
            // the cause.
            String errorStr = task.getException() != null ? task.getException().getLocalizedMessage() : "Unknown error";
            log.error("createUserWithEmailAndPassword error - " + errorStr);

            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    @Override
    public void loadDBWalletValue(boolean internalAuth) {
        // Throws at once, before any read, when no user is signed in.
        if (session.getUserId() == null) throw new RuntimeException("GetDBWalletValue. No user!");
        getUserDocument().get().addOnCompleteListener(task -> onWalletValueLoaded(internalAuth, task));
    }

    private void onWalletValueLoaded(boolean internalAuth, Task task) {
        if (!FirebaseAuthUtils.checkTaskSuccess(task, "GetDBWalletValue doc get error")) {
            // internalAuth suppresses the game-facing error and is used when the read was not
            // requested from the login UI.
            if (!internalAuth) {
                BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            }
            return;
        }

        DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
        if (task.isSuccessful() && doc.exists() && !doc.getMetadata().isFromCache()) {
            Map<String, Object> data = doc.getData();

            Object objDeleted = FirebaseAuthUtils.getObject(data, "deleted");
            // A "deleted" field means this account was signed out elsewhere, so the user is signed
            // out here too.
            if (objDeleted != null) {
                log.debug(true, "GetDBWalletValue. objDeleted is exist");
                signOutCurrentUserGlobal();
                return;
            }

            long gems = FirebaseAuthUtils.getLong(data, gemsKey);
            // Zero gems are not pushed, so the game keeps its own wallet value.
            if (gems == 0) return;

            updateWalletCounter((int) gems);
            // After the wallet is set, the game is told it may continue the purchase flow.
            BigFishNativeBridge.notifyCallGameFunction("g_proceedPurchasingHelp");
        } else if (!internalAuth) {
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
        }
    }

    @Override
    public void updateDBWalletValue(int gems, int purchased, int spent) {
        if (session.getUserId() == null) throw new RuntimeException("UpdateDBWalletValue. No user!");
        // The read is followed by a full rewrite of the document in updateWalletValues.
        getUserDocument().get().addOnCompleteListener(task -> updateWalletValues(gems, spent, purchased, task));
    }

    /**
     * updateDBWalletValue passes arguments as (gems, spent, purchased), matching this order. The whole
     * document is copied, gems is replaced, and the running totals grow. For example, spentAll 40
     * plus spent 5 gives 45.
     */
    private void updateWalletValues(int gems, int spent, int purchased, Task task) {
        if (!FirebaseAuthUtils.checkTaskSuccess(task, "UpdateDBWalletValue doc get error")) {
            return;
        }

        DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
        // A missing user document is left missing; nothing is written.
        if (!doc.exists()) return;

        Map<String, Object> data = doc.getData();
        long allSpent = FirebaseAuthUtils.getLong(data, "spentAll");
        long allPurchased = FirebaseAuthUtils.getLong(data, "purchasedAll");

        // Copies every existing field so that the upload keeps fields other than the three changed
        // here.
        HashMap<String, Object> map = data != null ? new HashMap<>(data) : new HashMap<>();
        map.put(gemsKey, gems);
        map.put("spentAll", allSpent + spent);
        map.put("purchasedAll", allPurchased + purchased);

        FirebaseAuthUtils.uploadDocument(getUserDocument(), map, "UpdateDBWalletValue set error");
    }

    /**
     * Safe to call repeatedly; after removal the field is null, so later calls return early.
     */
    private void stopListening() {
        if (userListener == null) return;

        userListener.remove();
        userListener = null;
    }

    private void listenUserData() {
        if (session.getUserId() == null) throw new RuntimeException("ListenUserData. No user!");
        // Listen for user gems changes, through one listener at a time.
        stopListening();
        // The listener stays attached until stopListening is called from sign-out or
        // deleteUserData.
        userListener = getUserDocument().addSnapshotListener((doc, err) -> onUserListenEvent(doc, err));
    }

    private void onUserListenEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
        // Errors, cache-only events and missing documents are dropped, so only server state
        // reaches the game.
        if (e != null) return;

        if (snapshot == null || snapshot.getMetadata().isFromCache()) return;
        if (!snapshot.exists()) return;

        Map<String, Object> data = snapshot.getData();

        Object objDeleted = FirebaseAuthUtils.getObject(data, "deleted");
        if (objDeleted != null) {
            log.debug(true, "ListenUserData. objDeleted is exist");
            signOutCurrentUserGlobal();
            return;
        }
        long gems = FirebaseAuthUtils.getLong(data, gemsKey);
        // A zero balance is never pushed, matching onWalletValueLoaded.
        if (gems == 0) return;

        if (hasUserDoc) {
            hasUserDoc = false;
        }

        updateWalletCounter((int) gems);
        // The wallet is set first, then the game is told to redraw its counter.
        BigFishNativeBridge.notifyCallGameFunction("g_UpdateWalletCounter");
    }

    private void updateWalletCounter(int gems) {
        BigFishNativeBridge.notifySetWalletValue(gems);
    }



    @Override
    public String getUsersUID() {
        // Returns the current user id, or a placeholder when there is none.
        try {
            String authId = session.getUserId();
            return authId != null ? authId : "None";
        } catch (Exception e) {
            // Any exception from the session read is reported as "Not initialized" instead of
            // being thrown.
            return "Not initialized";
        }
    }

    private void mergeGemsFromTweaks(int gems, Task task) {
        if (FirebaseAuthUtils.handleTaskFailure(task, "tweaksDoc: ")) {
            return;
        }

        DocumentSnapshot tweaksDoc = (DocumentSnapshot) task.getResult();
        Map<String, Object> data = tweaksDoc.getData();
        long startWalletValue = FirebaseAuthUtils.getLong(data, startWalletValueKey);

        // A negative game wallet is replaced by the server start value. For example, -1 with
        // startWalletValue 50 merges 50, while 0 merges 0.
        mergeGems(gems < 0 ? (int) startWalletValue : gems);
    }

    private void registerDeviceInDB() {
        log.debug(true, "RegisterDeviceInDB");
        if (session.getUserId() == null) throw new RuntimeException("RegisterDeviceInDB. No user!");


        DocumentReference userRef = getUserDocument();
        String androidId = MiscHelper.getAndroidId(Cocos2dxActivity.getInstance());
        // One device document per Android id, shared by every game of this user.
        DocumentReference devicesRef = userRef.collection("devices").document(androidId);

        String appName = FriendsApplication.getInstance().getPackageName();
        appName = appName.replace("com.ffsvideogames.", "");

        final String appName2 = appName;
        // devices/<android_id>: marks this app as installed on the device
        FirebaseAuthUtils.uploadDocument(devicesRef, new HashMap<String, Object>() {
            {
                put(appName2, "True");
                // "Android" on the default platform, otherwise the name reported by the
                // application.
                put("platform", FriendsApplication.isDefaultPlatform() ? "Android" : FriendsApplication.getPlatformName());
            }
        }, "RegisterDeviceInDB: ");
        //add start time of game
        DocumentReference userGame = userRef.collection("games").document(appName);
        // Records a server-side timestamp for this game under users/{uid}/games/{appName};
        // fetchGameData reads the same path.
        FirebaseAuthUtils.uploadDocument(userGame, Collections.singletonMap("played", Timestamp.now()), "");
    }

    private void callLuaSignOut() {

        log.debug(true, "CallLuaSignOutCurrentUser");
        BigFishNativeBridge.HideLongOperationUI();
        BigFishNativeBridge.notifyCallGameFunction("g_signOutCurrentUser");
    }

    public void signOutCurrentUserGlobal() {
        log.debug(true, "SignOutCurrentUser_Global");

        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
        // The session is cleared first, so any callback still pending fails its user check and
        // stops.
        session.clear();

        stopListening();

        // The auth-state listener is registered only once per controller. Without the flag, each
        // sign-out would add another listener and call the game's sign-out repeatedly.
        if (!signOutListenerAdded) {
            auth.addAuthStateListener(newAuth -> onAuthStateChanged(auth, newAuth));
            signOutListenerAdded = true;
        }

        auth.signOut();
        // Signs out of Firebase first, then out of every platform provider.
        platform.signOutAll();
    }

    private void mergeGems(int gems) {
        if (!checkUser("MergeGems")) return;

        // Reads the user document before adding gems, so the merge is based on the stored balance.
        getUserDocument().get().addOnCompleteListener(task -> mergeGemsFromUser(gems, task));
    }

    private void mergeGemsFromUser(int gems, Task task) {
        if (FirebaseAuthUtils.handleTaskFailure(task, "RegisterUserInDBIfNeeded: ")) {
            return;
        }

        // Checked again because a sign-out can clear the session while the read is pending.
        if (!checkUser("MergeGems2")) return;
        DocumentSnapshot document = (DocumentSnapshot) task.getResult();
        if (!document.exists()) {
            // A new user gets the game's gems plus the registration bonus from the settings
            // document instead of a merge.
            getTweaksRef().get().addOnCompleteListener(task2 -> mergeGemsWithBonus(gems, task2));
        } else {
            Map<String, Object> data = document.getData();
            long amount = FirebaseAuthUtils.getLong(data, gemsKey);

            // Merge gems
            FirebaseAuthUtils.uploadDocument(getUserDocument(), Collections.singletonMap(gemsKey, amount + gems), "");
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    private void mergeGemsWithBonus(int gems, Task task2) {
        if (FirebaseAuthUtils.handleTaskFailure(task2, "tweaksDoc: ")) {
            return;
        }
        if (!checkUser("MergeGems3")) return;

        DocumentSnapshot tweaksDoc = (DocumentSnapshot) task2.getResult();
        Map<String, Object> data = tweaksDoc.getData();
        // For example, game 20 plus bonus 30 writes 50, and 30 is reported as earned currency.
        long registirationBonus = FirebaseAuthUtils.getLong(data, registrationBonusKey);

        FirebaseAuthUtils.uploadDocument(getUserDocument(), Collections.singletonMap(
                gemsKey, gems + registirationBonus), "");

        reportVirtualCurrency((int) registirationBonus, false);

        BigFishNativeBridge.HideLongOperationUI();
    }

    private void reportVirtualCurrency(int amount, boolean autoLogged) {
        String event = autoLogged ? "AUTOLOGGED" : "LOGGED";
        // A zero or negative bonus reports no event.
        if (amount > 0) {
            BigFishNativeBridge.ReportEventEarnVirtualCurrency(amount, event);
        }
    }

    public void registerUserInDBIfNeeded(AuthProvider type) {
        log.debug(true, "RegisterUserInDBIfNeeded: " + type);

        // The session must be started before getUserDocument, which builds the path from the
        // session's user id.
        session.startSession(type);

        getUserDocument().get().addOnCompleteListener(task -> onRegisterCheck(type, task));
    }

    private void onRegisterCheck(AuthProvider type, Task task) {
        if (!FirebaseAuthUtils.checkTaskSuccess(task, "RegisterUserInDBIfNeeded doc get error")) {
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            signOutCurrentUserGlobal();
            return;
        }

        DocumentSnapshot document = (DocumentSnapshot) task.getResult();
        // Login continues when the document is missing or has no "deleted" field. A deleted
        // account gets code "-1" and is signed out.
        if (!document.exists() || FirebaseAuthUtils.getObject(document.getData(), "deleted") == null) {
            onLoggedIn(type, document.exists());
            return;
        }

        BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "-1");
        signOutCurrentUserGlobal();
    }

    private void onLoggedIn(AuthProvider type, boolean existingDoc) {
        authHelper.saveAutologinInfo(type);
        // The game's wallet is merged before the listener starts, so the first snapshot carries
        // the merged balance.
        mergeGems(getWalletValue());
        registerDeviceInDB();
        listenUserData();
        // A missing document is reported to the game as a first registration.
        if (!existingDoc) {
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginCallback", "is_first_registration");
        } else {
            BigFishNativeBridge.notifyCallGameFunction("g_LoginCallback");
        }
    }

    private void onSignOutDocLoaded(OnFailureListener failure, Task task) {
        if (!FirebaseAuthUtils.checkTaskSuccess(task, "SignOutCurrentUser doc get error")) {
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }

        DocumentSnapshot document = (DocumentSnapshot) task.getResult();
        // Sign-out proceeds only on a fresh server copy of an existing document; otherwise it
        // reports NO_CONNECTION.
        if (document.exists() && !document.getMetadata().isFromCache()) {
            signOutFromDb(failure);
        } else {
            BigFishNativeBridge.HideLongOperationUI();
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
        }
    }

    private void signOutFromDb(OnFailureListener failure) {
        // fetchUserId may supply a batch to reuse. If it supplies null, deleteUserData creates a
        // new one.
        authHelper.fetchUserId(failure, transaction -> deleteUserData(failure, (WriteBatch) transaction));
    }

    private void deleteUserData(OnFailureListener failure, WriteBatch transaction) {
        // Stopped first so the listener does not react to the "deleted" field this batch writes.
        // onDeleteFailure restarts it.
        stopListening();

        if (transaction == null) {
            transaction = getFirestore().batch();
        }

        // A merge write adds the "deleted" timestamp and keeps the other fields. This is the field
        // the sign-in, wallet and listener paths check.
        transaction.set(getUserDocument(), Collections.singletonMap("deleted", Timestamp.now()), SetOptions.merge());

        // Both failure listeners run: the caller's one reports the error to the game, and the
        // second restarts the user listener.
        transaction.commit().addOnFailureListener(failure)
            .addOnFailureListener(error -> onDeleteFailure(error))
            .addOnSuccessListener(ignored -> onDeleteSuccess(ignored));
    }

    private void onDeleteFailure(Exception error) {
        listenUserData();
    }

    private void onDeleteSuccess(Void aVoid) {
        // The helper is notified before the session is cleared by the global sign-out.
        authHelper.onSignOut();
        signOutCurrentUserGlobal();
    }

    private void onSignOutError(Exception e) {
        log.error("SignOutCurrentUserFromUI: " + e.getLocalizedMessage());
        BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
        BigFishNativeBridge.HideLongOperationUI();
    }

    private boolean signOutListenerAdded;

    /**
     * Only the captured instance p is checked; the argument is ignored. The game's sign-out is
     * called whenever no user is signed in.
     */
    private void onAuthStateChanged(FirebaseAuth p, FirebaseAuth firebaseAuth) {
        if (p.getCurrentUser() == null) {
            callLuaSignOut();
        }
    }

    // document Users/{uid} of the current user
    public DocumentReference getUserDocument() {
        // Requires a signed-in session, since the user id becomes the document id.
        String uid = session.getUserId();
        return getFirestore().collection("Users").document(uid);
    }

    public FirebaseFirestore getFirestore() {
        // All Firestore access goes through the named "Catalog" app rather than the default app.
        FirebaseApp app = FirebaseApp.getInstance("Catalog");
        return FirebaseFirestore.getInstance(app);
    }

    public AuthSession getSession() {
        return session;
    }
}
