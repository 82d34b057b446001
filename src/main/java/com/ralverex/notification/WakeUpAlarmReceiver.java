/*
 * Marks the app as backgrounded whenever a broadcast arrives. After a device reboot it also
 * schedules the daily notification alarm again for the time from getNextFivePm, because alarms do
 * not survive a reboot.
 */
package com.ralverex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import logging.Logger2;

import app.notification.LocalNotificationsManager;
import app.notification.NotificationLifecycleObserver;
import app.notification.NotificationPrefs;

@Keep
public class WakeUpAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "WakeUpAlarmReceiver";
    private static final Logger2 _log = Logger2.getLogger(TAG);

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        _log.debug("onReceive begin: " + intent.getAction());

        // Runs for every non-null intent, not only for boot. The log line appears only when the
        // call returns true.
        if (NotificationLifecycleObserver.onAppBackground(context)) {
            _log.debug("onReceive SetIsAppInForeground false");
        }

        String action = intent.getAction();

        if (action != null) {
            // The boot action is matched without regard to case; any other action gets only the
            // background update above.
            if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                _log.debug("onReceive " + action);

                NotificationPrefs notificationInfo = LocalNotificationsManager.createStore(context);
                LocalNotificationsManager.scheduleAlarm(notificationInfo, context, LocalNotificationsManager.getNextFivePm(), 10631);
            }
        }
    }
}
