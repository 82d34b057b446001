/*
 * Writes every line twice: to the Android log at the chosen level, and to the native console as
 * "tag: message". The static methods take the tag on each call, while an instance keeps its own
 * tag.
 */
package logging;

import android.util.Log;

import com.ralverex.bigfish.BigFishNativeBridge;

/**
 * The project's one logger, made by getLogger(tag). Lines go to the Android log under the logger's
 * tag, and to the native game's console.
 */
public class Logger2 {
    private final String tag;

    private Logger2(String tag) {
        this.tag = tag;
    }

    public static Logger2 getLogger(String tag) {
        // Creates a new logger on every call; nothing is cached.
        return new Logger2(tag);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
        toConsole(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
        toConsole(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
        toConsole(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        toConsole(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        // The throwable goes only to the Android log. The console receives just the message.
        toConsole(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
        toConsole(tag, msg);
    }

    /** Logs the line when enabled is true. */
    public void log(boolean enabled, String msg) {
        // When enabled is false, nothing is written to either place.
        if (enabled) {
            Log.i(tag, msg);
            toConsole(tag, msg);
        }
    }

    public void debug(String msg) {
        Log.d(tag, msg);
        toConsole(tag, msg);
    }

    /** Logs the line when enabled is true. */
    public void debug(boolean enabled, String msg) {
        if (enabled) {
            Log.d(tag, msg);
            toConsole(tag, msg);
        }
    }

    public void warn(String msg) {
        Log.w(tag, msg);
        toConsole(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
        toConsole(tag, msg);
    }

    public void error(String msg, Throwable t) {
        Log.e(tag, msg, t);
        toConsole(tag, msg);
    }

    private static void toConsole(String tag, String msg) {
        // Every logging path ends here, so each line also reaches
        // BigFishNativeBridge.logToConsole, always with true as its second argument.
        BigFishNativeBridge.logToConsole(tag + ": " + msg, true);
    }
}
