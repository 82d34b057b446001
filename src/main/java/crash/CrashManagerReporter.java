/*
 * Sends the crash manager's output to the Firebase Crashlytics singleton and reports itself as
 * enabled. FirebaseCrashController supplies a new Lua crash id on each start and sends the saved
 * crashes on each resume.
 */
package crash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralverex.crashmanager.CrashManagerBase;

import app.crash2.FirebaseCrashController;

/**
 * Crash reporting when the crash reporter is enabled in the settings: log lines, events and crash
 * reports go to Crashlytics, a Lua crash about to happen gets a crash id so that the next launch
 * keeps a copy of the player file, and saved copies are uploaded once the "Catalog" app keys have
 * arrived.
 */
public class CrashManagerReporter extends CrashManagerBase {
    private final FirebaseCrashController crashController = new FirebaseCrashController();

    /**
     * The runnable continues the start of the activity once the manager is in place.
     */
    public CrashManagerReporter(Activity activity, boolean showCaption, Runnable fatalExceptionRunnable) {
        // Posted to the main looper, so the activity's start continues only after this constructor
        // returns.
        new Handler(Looper.getMainLooper()).post(fatalExceptionRunnable);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onStarted() {
        // Each start stores a fresh Lua crash id as a custom key, so later reports from this run
        // carry that id.
        FirebaseCrashlytics.getInstance().setCustomKey("LuaCrashId", crashController.saveNewLuaCrashId());
    }

    @Override
    public void onResumed() {
        // Runs on every resume, not only the first.
        crashController.sendSavedCrashes();
    }

    @Override
    public void addPendingMessage(String err) {
        FirebaseCrashlytics.getInstance().log(err);
    }

    @Override
    protected void sendMessage(String message) {
        // Wrapping the message in an Exception makes Crashlytics record a non-fatal with the stack
        // of this call, rather than a plain log line.
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    @Override
    public void reportEvent(String id, String parameters) {
        // A custom key keeps only its latest value, so reporting the same id again overwrites the
        // earlier parameters.
        FirebaseCrashlytics.getInstance().setCustomKey(id, parameters);
    }

    @Override
    protected void reportCrash(String msg, String type) {
        // The type is logged first so it is attached to the non-fatal recorded next.
        FirebaseCrashlytics.getInstance().log(type);
        FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
    }
}
