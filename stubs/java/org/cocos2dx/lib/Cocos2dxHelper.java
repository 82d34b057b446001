/*
 * Stand-in for the Cocos2d-x engine's Java helper (org.cocos2dx.lib.Cocos2dxHelper): the engine's
 * activity once it is up, the GL-thread queue (here the main looper) and opening a URL.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Cocos2dxHelper {
    private static Activity activity;
    private static Handler glHandler;

    /** Called by the game activity when the engine is up. */
    public static void init(Activity gameActivity) {
        activity = gameActivity;
    }

    /** The engine's activity; null until the engine is up. */
    public static Activity getActivity() {
        return activity;
    }

    /** Runs the task on the GL thread (the main looper here), after the current work. */
    public static void runOnGLThread(Runnable task) {
        if (glHandler == null)
            glHandler = new Handler(Looper.getMainLooper());
        glHandler.post(task);
    }

    public static boolean openURL(String url) {
        Activity current = Cocos2dxActivity.getInstance();
        if (current == null)
            return false;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            current.startActivity(i);
            return true;
        } catch (Exception e) {
            Log.e("Cocos2dxHelper", "openURL " + url, e);
            return false;
        }
    }
}
