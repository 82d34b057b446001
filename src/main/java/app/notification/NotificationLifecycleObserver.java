/*
 * Mirrors the activity lifecycle into the store's saved foreground flag: start and resume set it
 * true, while pause, stop and destroy set it false. The store is built with the application
 * context when the observer is constructed. The static onAppBackground writes the same flag
 * through a fresh store, since every NotificationPrefs uses the same package-named preferences
 * file.
 */
package app.notification;

import app.ui.ActivityListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralverex.FriendsApplication;

public class NotificationLifecycleObserver implements ActivityListener
{
    //region Fields
    private final NotificationPrefs store = LocalNotificationsManager.createStore(FriendsApplication.getAppContext());
    //endregion


    //region Public Methods
    public static boolean onAppBackground(Context context) {
        LocalNotificationsManager.createStore(context).setAppInForeground(false);
        // Returns true unconditionally after the write.
        return true;
    }
    //endregion


    //region Callbacks
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onCreate(Bundle state) {}

    @Override
    public void onDestroy() {
        if(store == null) {return;}
        store.setAppInForeground(false);
    }

    @Override
    public void onPause() {
        if(store == null) {return;}
        store.setAppInForeground(false);
    }

    @Override
    public void onResume() {
        if(store == null) {return;}
        store.setAppInForeground(true);
    }

    @Override
    public void onStart() {
        if(store == null) {return;}
        store.setAppInForeground(true);
    }

    @Override
    public void onStop() {
        if(store == null) {return;}
        store.setAppInForeground(false);
    }
    //endregion
}
