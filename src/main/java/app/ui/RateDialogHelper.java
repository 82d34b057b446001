/*
 * Keeps one pending flag between requestRate and onInternetAvailable. prepareRateDialog is empty
 * here, and showRateDialog starts a view intent from the running Cocos2dx activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Asks the player to rate the game on the store. A platform helper decides in prepareRateDialog
 * when the rating page is shown; a request made offline is shown once the internet is back.
 */
public class RateDialogHelper {
    /**
     * True only while an offline request waits. It is cleared before prepareRateDialog runs, so
     * one request prepares the dialog at most once.
     */
    private boolean rateRequested;

    public RateDialogHelper() {
    }

    public void prepareRateDialog() {
    }

    /**
     * Opens this game's page in the store app, or on the store's web site when no store app
     * takes it.
     */
    public void showRateDialog() {
        Activity activity = Cocos2dxActivity.getInstance();
        String packageName = activity.getPackageName();
        try {
            // startActivity throws ActivityNotFoundException when no app handles the market
            // scheme. The catch then opens the same package id as a store web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Called when the game triggers the rating. Offline, the request waits for onInternetAvailable.
     */
    public void requestRate(boolean online) {
        // An online request also clears any earlier offline one, so onInternetAvailable does not
        // prepare the dialog a second time.
        rateRequested = !online;
        if (online)
            prepareRateDialog();
    }

    public void onInternetAvailable() {
        if (rateRequested) {
            rateRequested = false;
            prepareRateDialog();
        }
    }
}
