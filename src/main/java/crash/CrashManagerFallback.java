/*
 * Routes the crash manager's output to Logger2 at rising severity: pending messages as info, sent
 * messages as warnings, crashes as errors.
 */
package crash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ralverex.crashmanager.CrashManagerBase;

import logging.Logger2;

/**
 * Used when the crash reporter is disabled in the settings: nothing is sent anywhere, log lines,
 * events and crash reports are only written to the local log.
 */
public class CrashManagerFallback extends CrashManagerBase {
    private final Logger2 logger = Logger2.getLogger("CrashManagerFallback");

    /**
     * The runnable continues the start of the activity once the manager is in place.
     */
    public CrashManagerFallback(Activity activity, Runnable fatalExceptionRunnable) {
        // Posted rather than run, so the runnable executes on the main thread after this
        // constructor and the current main-thread task finish. The activity parameter is not
        // stored.
        new Handler(Looper.getMainLooper()).post(fatalExceptionRunnable);
    }

    @Override
    public void addPendingMessage(String err) {
        logger.info(err);
    }

    @Override
    protected void sendMessage(String message) {
        logger.warn(message);
    }

    @Override
    public void reportEvent(String id, String parameters) {
        logger.info(id + ": " + parameters);
    }

    @Override
    protected void reportCrash(String msg, String type) {
        logger.error(msg + ": " + type);
    }
}
