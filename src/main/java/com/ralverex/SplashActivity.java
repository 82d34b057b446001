/*
 * Routes the launch. It creates the asset directories when data lives externally, then either
 * hands off to the expansion downloader or starts the configured game activity. startGame is
 * public and static, so other activities can call it and delay the start through a handler.
 */
package com.ralverex;

import app.util.FileHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralverex.expansion.ExpansionDownloaderActivity;

import logging.Logger2;

/**
 * The launcher. Builds with expansion files go through ExpansionDownloaderActivity first; the
 * others start the game activity at once.
 */
public class SplashActivity extends Activity {
    private static final Logger2 LOG = Logger2.getLogger("SplashActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FriendsApplication app = FriendsApplication.getInstance();
        // Games that keep their data in the external directory get the assets' folder tree there.
        if (app.isUseExternalWritableDirectory()) {
            FileHelper.createAssetDirectories();
        }

        if (app.usesExpansionFiles()) {
            startActivity(new Intent(this, ExpansionDownloaderActivity.class));
            // Finishing here removes the splash from the back stack.
            finish();
        } else {
            // Without a handler, the game activity starts synchronously, still inside this
            // onCreate.
            startGame(this, null, 0);
        }
    }

    /**
     * Starts the game activity and closes the calling one: at once without a handler, otherwise
     * after delayMs on the handler.
     */
    public static void startGame(final Activity activity, Handler handler, int delayMs) {
        Runnable start = () -> {
            // The class is resolved only when the runnable runs. A wrong game.activity value
            // therefore throws RuntimeException at that point, on whichever thread runs it.
            Class<?> gameActivity = FriendsApplication.getConfig().getActivityClass();
            LOG.info("startGame " + gameActivity.getName());
            activity.startActivity(new Intent(activity, gameActivity));
            activity.finish();
        };
        if (handler == null) {
            start.run();
        } else {
            // The calling activity is finished only when the delayed runnable runs, and stays open
            // until then.
            handler.postDelayed(start, delayMs);
        }
    }

    /**
     * Shows a message to the user from any thread.
     */
    public static void showMessage(final String message) {
        LOG.info(message);
        // Toasts must be shown on the main thread, so the toast is posted to the main looper. The
        // log line is written on the caller's thread.
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(FriendsApplication.getAppContext(), message, Toast.LENGTH_LONG).show());
    }
}
