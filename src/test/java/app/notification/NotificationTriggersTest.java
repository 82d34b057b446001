/*
 * Tests the alarms behind local notification triggers. AddTrigger with false sets a daily
 * RTC_WAKEUP alarm at 17:00 and with true an hourly one; only one trigger is live at a time,
 * RemoveTrigger cancels it, and a boot broadcast sets the daily alarm again. setUp resets the
 * manager singleton, grants POST_NOTIFICATIONS and requests access, so triggers schedule at once.
 * In the daily test a firing while the game is in the foreground posts nothing, and each
 * background firing posts the next of the three messages.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.notification.AlarmDailyReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import host.App;

@RunWith(RobolectricTestRunner.class)
public class NotificationTriggersTest {
    private Activity activity;
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field f = LocalNotificationsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = App.start();
        app = activity.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        // Granted before the request, so access is already held and no permission dialog is left
        // pending.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BigFishNativeBridge.LocalNotifications_RequestAccess();
        App.idle();
    }

    /** Alarms the system still holds: a cancelled PendingIntent drops its alarm. */
    private List<ScheduledAlarm> liveAlarms() {
        List<ScheduledAlarm> live = new ArrayList<>();
        // The shadow keeps cancelled alarms in its list, so they are filtered out here.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
            if (!shadowOf(a.operation).isCanceled()) live.add(a);
        return live;
    }

    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> live = liveAlarms();
        // Each use also checks that exactly one trigger's alarm is live.
        assertEquals(1, live.size());
        return live.get(0);
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void toBackground() {
        App.background();
        App.idle();
    }

    /** Fires the one live alarm (a repeating alarm is set again as a new one after each firing). */
    private void fire() {
        shadowOf(alarms).fireAlarm(onlyAlarm());
        App.idle();
    }

    @Test
    public void dailyTriggerPostsAt5pmInBackgroundAndRotatesTheMessage() {
        BigFishNativeBridge.LocalNotifications_AddTrigger(false, "Come back", "First", "Second", "Third");
        App.idle();
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The next 17:00 lies later today or tomorrow, so it is always within one day from now.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);

        fire();
        assertTrue("nothing is posted in the foreground", posted().isEmpty());

        toBackground();
        fire();
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("First", n.extras.getString(Notification.EXTRA_TEXT));
        // Notifications are posted on a channel named after the package.
        assertEquals(app.getPackageName() + "_notificationAlarmId", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens the game activity.
        assertEquals(activity.getClass().getName(), tap.getComponent().getClassName());

        // Still one notification after the second firing: the new post takes the place of the
        // first, now with the second message.
        fire();
        assertEquals(1, posted().size());
        assertEquals("Second", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void hourlyTriggerRepeatsEveryHourAndPosts() {
        BigFishNativeBridge.LocalNotifications_AddTrigger(true, "Hourly", "Tick", "b", "c");
        App.idle();
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        // The first hourly firing is due between 59 and 60 minutes from now.
        assertTrue(ahead > 59 * 60_000L && ahead <= 60 * 60_000L);

        toBackground();
        fire();
        assertEquals("Tick", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void oneTriggerAtATimeAndRemoveCancelsIt() {
        BigFishNativeBridge.LocalNotifications_AddTrigger(false, "Daily", "a", "b", "c");
        App.idle();
        // Adding the hourly trigger replaces the daily one, so a single hourly alarm remains.
        BigFishNativeBridge.LocalNotifications_AddTrigger(true, "Hourly", "a", "b", "c");
        App.idle();
        assertEquals(AlarmManager.INTERVAL_HOUR, onlyAlarm().interval);

        BigFishNativeBridge.LocalNotifications_RemoveTrigger();
        App.idle();
        assertTrue(liveAlarms().isEmpty());

        toBackground();
        // Sent straight to the receiver after removal, even in the background, it posts nothing.
        app.sendBroadcast(new Intent(app, AlarmDailyReceiver.class));
        App.idle();
        assertTrue(posted().isEmpty());
    }

    @Test
    public void bootSetsTheDailyAlarmAgain() {
        BigFishNativeBridge.LocalNotifications_AddTrigger(false, "Daily", "a", "b", "c");
        App.idle();
        // Cancelled by hand to stand in for the alarms Android drops at reboot.
        alarms.cancel(onlyAlarm().operation);
        assertTrue(liveAlarms().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        App.idle();
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        fire();
        // After the boot broadcast, the first firing posts the first message again.
        assertEquals("a", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
