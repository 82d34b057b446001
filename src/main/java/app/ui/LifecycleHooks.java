/*
 * Both helpers ignore their listener: onStop is empty, and attachListener only forwards the
 * listener to it.
 */
package app.ui;

/**
 * The default bodies of ActivityListener's callbacks, for listeners that override one and still
 * run the default.
 */
public abstract class LifecycleHooks {
    public static void onStop(ActivityListener listener) {
    }

    public static void attachListener(ActivityListener listener) {
        onStop(listener);
    }
}
