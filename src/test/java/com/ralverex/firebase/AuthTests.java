/*
 * Shared helpers for the auth tests. start gives each test a freshly started game with the static
 * AuthProvider controller cleared and the recorded native calls emptied. user and userData reach a
 * user's document in the "Catalog" app's Firestore, and userData drains the looper so the read
 * completes synchronously. analytics pulls logged events out of ShadowLog, and uid reads what the
 * game sees.
 */
package com.ralverex.firebase;

import android.app.Activity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import game.NativeGame;
import host.App;

/** Shared steps of the auth tests: a started game and a fresh controller per test. */
final class AuthTests {
    private AuthTests() {
    }

    static Activity start() {
        Activity activity = App.start();
        // The controller is process-wide; each test starts with the one its own app creates.
        ReflectionHelpers.setStaticField(AuthProvider.class, "authController", null);
        NativeGame.clear();
        return activity;
    }

    /** The document Users/{uid} of the Catalog app's Firestore. */
    static DocumentReference user(String uid) {
        // Called first so that the "Catalog" app exists when it is looked up by name just after.
        FirestoreCatalog.initFirebaseApp();
        return FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog")).collection("Users").document(uid);
    }

    /**
     * Starts the read, drains the looper so the success listener fills the one-slot array, and
     * returns the fields. The result is null when the document is missing or the listener never
     * ran.
     */
    static Map<String, Object> userData(String uid) {
        final Object[] data = new Object[1];
        user(uid).get().addOnSuccessListener(d -> data[0] = d.getData());
        App.idle();
        return (Map<String, Object>) data[0];
    }

    /** The analytics events of one name, as the analytics stand-in logged them. */
    static List<String> analytics(String event) {
        List<String> lines = new ArrayList<>();
        // Keeps only messages starting "logEvent: <event> " and returns what follows, such as
        // "{from=LOGGED, value=50, virtual_currency_name=RUBIES}".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            if (item.msg.startsWith("logEvent: " + event + " "))
                lines.add(item.msg.substring(("logEvent: " + event + " ").length()));
        return lines;
    }

    /** The uid the game reads (Firebase_GetUsersUID). */
    static String uid() {
        return com.ralverex.bigfish.BigFishNativeBridge.Firebase_GetUsersUID();
    }
}
