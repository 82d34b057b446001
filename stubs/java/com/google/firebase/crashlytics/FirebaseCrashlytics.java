// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): writes what
// it is given to the log (tag "FirebaseCrashlytics"). Whether the previous run crashed is starting
// data: the system property "crashlytics.previousRunCrashed" ("true"), default false.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null)
            instance = new FirebaseCrashlytics();
        return instance;
    }

    public boolean didCrashOnPreviousExecution() {
        return Boolean.getBoolean("crashlytics.previousRunCrashed");
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey: " + key + " = " + value);
    }

    public void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    /**
     * Only writes a log line; unlike Crashlytics, no non-fatal report is kept or uploaded.
     */
    public void recordException(Throwable throwable) {
        Log.i(TAG, "recordException: " + throwable);
    }
}
