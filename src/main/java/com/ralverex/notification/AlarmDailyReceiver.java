/*
 * Posts a daily reminder notification when an alarm broadcast arrives and the app is not in the
 * foreground. onReceive stores the context and a freshly created notification preference store in
 * fields, and PostNotification and PostCustomNotification then read them, so those two must only
 * run after onReceive has set them. The store decides whether a notification is due, supplies its
 * title, message, icon and color, and is told afterwards that one was posted. Tapping the
 * notification opens the activity class that the app config names.
 */
package com.ralverex.notification;

import app.ui.AdConfig;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralverex.FriendsApplication;

import logging.Logger2;

import app.notification.LocalNotificationsManager;
import app.notification.NotificationPrefs;

@Keep
public class AlarmDailyReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmDailyReceiver";
    private static final Logger2 _log = Logger2.getLogger(TAG);

    private Context _context;
    private NotificationPrefs _notificationInfo;
    /**
     * Tracks channel creation for this receiver instance only. Creating a channel whose id already
     * exists does not make a duplicate, so repeating it is harmless.
     */
    private boolean _isChannelCreated;

    private void PostCustomNotification(int messageIndex) {
        _log.debug("PostCustomNotification, messageIndex = " + messageIndex);

        String packageName = _context.getPackageName();
        // One fixed id per package, so a new reminder replaces the previous one instead of
        // stacking beside it.
        int notificationId = packageName.hashCode();
        String notificationChannelId = packageName + "_notificationAlarmId";
        String notificationChannelName = packageName + "_notificationName";

        // Notification channels exist only from Android 8.0 (API 26); older versions ignore the
        // channel id set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !_isChannelCreated) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId,
                    notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = _context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            _isChannelCreated = true;
        }

        String title = _notificationInfo.getTitle();
        String text = _notificationInfo.getMessage(messageIndex);
        int smallIconId = _notificationInfo.getSmallIconId();
        int color = _notificationInfo.getColor();

        AdConfig config = FriendsApplication.getConfig();

        Intent intent = new Intent(_context, config.getActivityClass());
        // Android 12 and later require a mutability flag on PendingIntents; setAutoCancel below
        // removes the notification once it is tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title).bigText(text);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, notificationChannelId)
                .setStyle(bigTextStyle)
                .setSmallIcon(smallIconId)
                .setColor(color)
                .setContentTitle(title)
                .setContentText(text)
                .setChannelId(notificationChannelId)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_context);
        notificationManager.notify(notificationId, builder.build());
    }

    private void PostNotification() {
        // The index is read before the due check, and that same index picks the message text.
        int messageIndex = _notificationInfo.getMessageIndex();

        if (!_notificationInfo.isNeedToFire()) {
            _log.debug("isNeedToFire == false");
            return;
        }

        PostCustomNotification(messageIndex);

        // Reported only after notify has been called, and never when the due check returns early.
        _notificationInfo.onNotificationPosted();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        _log.debug("onReceive begin: " + action);

        // The context and store are set again on each broadcast, so nothing depends on state left
        // from an earlier one.
        _context = context;

        _notificationInfo = LocalNotificationsManager.createStore(context);

        boolean isAppinForeground = _notificationInfo.isAppInForeground();

        _log.debug("onReceive isAppInForeground: " + ((isAppinForeground) ? "1" : "0"));

        // No reminder is posted while the user is in the app.
        if (isAppinForeground) {
            return;
        }

        PostNotification();
    }
}
