// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), one instance per FirebaseApp.
// Accounts live in memory for the process: e-mail/password users and provider-token users (a
// credential's token stands for the provider account). Auth state listeners run on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * All accounts and the signed-in user live only in this process's memory, so unlike the SDK
 * nothing survives a restart and every returned task is already complete. A provider credential's
 * token itself stands for the account, so a fresh token for the same Google or Facebook account
 * makes a new user.
 */
public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final Map<String, FirebaseAuth> instances = new HashMap<>();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final Map<String, String[]> mailUsers = new HashMap<>(); // e-mail -> {password, uid}
    private final Map<String, String> providerUsers = new HashMap<>(); // provider:token -> uid
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app.getName(), auth);
        }
        return auth;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String[] account = mailUsers.get(email);
        // A null or badly formed address gives a failed task here, while the SDK throws
        // IllegalArgumentException at once for a null or empty e-mail or password.
        if (email == null || !EMAIL.matcher(email).matches()) {
            source.setException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        } else if (account == null) {
            source.setException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        } else if (!account[0].equals(password)) {
            source.setException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        } else {
            source.setResult(new AuthResult(setCurrentUser(account[1])));
        }
        return source.getTask();
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (email == null || !EMAIL.matcher(email).matches()) {
            source.setException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        } else if (mailUsers.containsKey(email)) {
            source.setException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        } else if (password == null || password.length() < 6) {
            source.setException(new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        } else {
            String uid = newUid();
            mailUsers.put(email, new String[]{password, uid});
            source.setResult(new AuthResult(setCurrentUser(uid)));
        }
        return source.getTask();
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (credential.token == null || credential.token.isEmpty()) {
            source.setException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
            return source.getTask();
        }
        String key = credential.provider + ":" + credential.token;
        String uid = providerUsers.get(key);
        if (uid == null) {
            uid = newUid();
            providerUsers.put(key, uid);
        }
        source.setResult(new AuthResult(setCurrentUser(uid)));
        return source.getTask();
    }

    /** The listener hears the current state once, then every change. */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Every sign-in and sign-out is told to the listeners, as the real library does. */
    private FirebaseUser setCurrentUser(String uid) {
        currentUser = uid == null ? null : new FirebaseUser(uid);
        for (AuthStateListener listener : listeners)
            post(listener);
        return currentUser;
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
