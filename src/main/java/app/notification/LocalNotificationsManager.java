/*
 * Schedules local notifications as AlarmManager broadcasts to AlarmDailyReceiver. Each alarm kind
 * has its own request code, so it can be replaced or cancelled without touching the others. The
 * instance methods put the notification texts into a NotificationPrefs store and save it before
 * scheduling, and scheduleAlarm then checks the store's need-to-fire flag. The store only exists
 * once requestAccess sees the notification permission granted, either at once or later through the
 * permission callback. Until then addTrigger and addHourlyTrigger keep just the latest texts and
 * which kind was asked for, and initStore replays them. The static helpers compute trigger times
 * in the device's default time zone.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.ralverex.FriendsApplication;
import com.ralverex.notification.AlarmDailyReceiver;
import com.ralverex.permission.PermissionHelper;

import app.util.StringHelper;

import logging.Logger2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Lazily created manager for one repeating 17:00 alarm (request code 10631), an hourly repeating
 * alarm (10632) and a one-shot alarm (10701). Texts that arrive before the store exists wait in pendingData.
 */
public class LocalNotificationsManager
{
    //region Constant
    private static final int NT_ALARM_REQUEST_CODE = 10631;
    private static final int NT_ALARM_DEBUG_REQUEST_CODE = 10701;
    private static final int NT_ALARM_HOURLY_REQUEST_CODE = 10632;

    private static final String PERMISSION_PREFS_NAME = "PostNotificationPermissionPreferences";
    /**
     * Kept in its own preferences file so that, once the user has declined, requestPostPermission
     * returns false without prompting again.
     */
    private static final String KEY_USER_TAPPED_NOT_GRANTED_DONT_ASKING = "UserTapsOnNotGranted";

    private static final Logger2 LOG = Logger2.getLogger("LocalNotificationsManag");
    //endregion


    //region Static Fields
    private static LocalNotificationsManager instance;
    //endregion


    //region Fields
    private NotificationPrefs.LocalNotificationData pendingData = null;
    /**
     * Records which trigger kind the buffered pendingData belongs to; it is only read while
     * pendingData is non-null.
     */
    private boolean pendingHourly;
    /**
     * Null until initStore runs. Each public method either checks it, buffers the texts, or
     * (removeTrigger) still cancels the alarms without it.
     */
    private NotificationPrefs store;
    //endregion


    //region Static Methods

    public static NotificationPrefs createStore(Context context) {
        return new NotificationPrefs(context);
    }

    /**
     * Cancels both repeating alarms but not the one-shot one. FLAG_CANCEL_CURRENT discards any
     * existing PendingIntent matching this request code and intent before creating a new one, and
     * cancel() then drops the new one as well.
     */
    private static void cancelDailyAlarm(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, AlarmDailyReceiver.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NT_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(pendingIntent != null) {
            pendingIntent.cancel();
        }
        // The hourly trigger shows the same stored texts, so it goes with the daily one.
        PendingIntent.getBroadcast(context, NT_ALARM_HOURLY_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE).cancel();
    }
    /**
     * Keeps the calendar day and the milliseconds of the input and sets only hour, minute and
     * second in the default time zone. Example: 09:12:45.500 becomes 17:00:00.500 on the same day.
     */
    private static Date setTo5PM(final Date date) {
        final Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(date);

        cal.set(Calendar.HOUR_OF_DAY, 17);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        return cal.getTime();

    }
    /**
     * Example: at 16:59 it returns 17:00 today, and at 17:30 it returns 17:00 tomorrow. Exactly at
     * 17:00:00, today's value equals now because the milliseconds are copied from the same Date,
     * so today is returned.
     */
    public static Date getNextFivePm() {
        final Date todayDate = new Date();
        final Date todayFivePm = LocalNotificationsManager.setTo5PM(todayDate);
        if (todayFivePm.getTime() < todayDate.getTime() ) {
            // if 5 PM today has already passed, schedule for tomorrow at 5 PM
            return LocalNotificationsManager.getTomorrowFivePm();
        }

        return todayFivePm;
    }

    /**
     * Adds one calendar day rather than 24 hours, so a daylight-saving change still gives local
     * 17:00. It reads the clock again instead of reusing the caller's Date.
     */
    private static Date getTomorrowFivePm() {
        final Date todayDate = new Date();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(todayDate);
        calendar.add(Calendar.DATE, 1);

        final Date newDate = calendar.getTime();
        return LocalNotificationsManager.setTo5PM(newDate);
    }

    /**
     * Rounds down to the whole minute except in the one-minute case, and milliseconds are not
     * cleared. Example: at 10:00:45 a delay of 1 gives 10:01:30, and a delay of 60 gives 11:00:00.
     * At 10:00:20 a delay of 1 gives 10:01:00.
     */
    private static Date computeDateAfterMinutes(final int minutesDelay) {
        final Date todayDate = new Date();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(todayDate);
        calendar.add(Calendar.MINUTE, minutesDelay);

        if (minutesDelay == 1 && calendar.get(Calendar.SECOND) >= 31) {
            // with a one-minute delay, late seconds are clamped to 30
            calendar.set(Calendar.SECOND, 30);
        }
        else {
            calendar.set(Calendar.SECOND, 0);
        }

        return calendar.getTime();
    }

    /**
     * Returns false without registering anything when the stored data is not marked to fire, and
     * true otherwise. FLAG_UPDATE_CURRENT reuses the PendingIntent for that request code, so a new
     * call replaces the earlier alarm of the same kind.
     */
    public static boolean scheduleAlarm(NotificationPrefs store, Context context, Date date, int alarmType) {
        // Runs before the needToFire check, so data that should not fire still clears the daily
        // alarm. The one-shot alarm leaves it set.
        if (alarmType != LocalNotificationsManager.NT_ALARM_DEBUG_REQUEST_CODE)
            LocalNotificationsManager.cancelDailyAlarm(context);

        if (!store.isNeedToFire()) {
            return false;
        }

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, AlarmDailyReceiver.class);

        final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmType, intent, flags);

        final long schedule = date.getTime();

        if (alarmType == LocalNotificationsManager.NT_ALARM_REQUEST_CODE) { // Repeating Alarm
            // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm repeats every
            // INTERVAL_DAY counted from schedule.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, schedule, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        else if (alarmType == LocalNotificationsManager.NT_ALARM_DEBUG_REQUEST_CODE) { // Alarm trigger after specified delay
            alarmManager.set(AlarmManager.RTC_WAKEUP, schedule, pendingIntent);
        }
        else if (alarmType == LocalNotificationsManager.NT_ALARM_HOURLY_REQUEST_CODE) { // Repeating hourly alarm
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, schedule, AlarmManager.INTERVAL_HOUR, pendingIntent);
        }

        return true;
    }

    /**
     * Created on the first call. The constructor does nothing, so the store appears only later,
     * through requestAccess.
     */
    public static LocalNotificationsManager getInstance() {
        if(instance == null) {
            instance = new LocalNotificationsManager();
        }

        return instance;
    }
    //endregion


    //region Private Methods
    private void initStore() {
        LOG.log(true, "InitNotificationInfo");
        this.store = LocalNotificationsManager.createStore(FriendsApplication.getAppContext());

        if(this.pendingData != null) {
            // Replays buffered texts, which also saves them and schedules their daily or hourly alarm.
            if(this.pendingHourly) { this.addHourlyTrigger(this.pendingData); } else { this.addTrigger(this.pendingData); }
            // Cleared after the replay so that a later initStore, for example after another
            // permission grant, does not schedule the same texts again.
            this.pendingData = null;
        }
    }
    /**
     * Only logs. getNextAlarmClock reports alarm-clock alarms rather than the alarms registered
     * here; when it returns none, the legacy formatted system setting is logged if it is
     * non-empty.
     */
    private void logNextAlarm() {
        final Context context = FriendsApplication.getAppContext();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final AlarmManager.AlarmClockInfo info = alarmManager.getNextAlarmClock();
        if(info != null) {
            final Date next = new Date(info.getTriggerTime());
            LOG.log(true, "Next Alarm: " + next);
        }
        else {
            final String alarmStr = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
            if(!StringHelper.isNullOrEmpty(alarmStr)) {
                LOG.log(true, "Next Alarm: " + alarmStr);
            }
        }
    }
    /**
     * Returns true only when the permission is already held, which lets requestAccess create the
     * store at once. It returns false after an earlier denial, and otherwise whatever
     * requestNotificationPermission returns; on a grant, the callback builds the store.
     */
    private boolean requestPostPermission() {

        final Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        if(PermissionHelper.hasNotificationPermission(activity)) {
            LOG.log(true, "RequestPostNotificationPermission: begin - is granted");
            return true;
        }

        final SharedPreferences sharedPreferences = activity.getSharedPreferences(LocalNotificationsManager.PERMISSION_PREFS_NAME, Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean(LocalNotificationsManager.KEY_USER_TAPPED_NOT_GRANTED_DONT_ASKING, false)) {
            LOG.log(true, "RequestPostNotificationPermission: UserTapsOnNotGranted already");
            return false;
        }

        LOG.log(true, "RequestPostNotificationPermission: requesting");
        return activity.getPermissionHelper().requestNotificationPermission(isGranted -> this.onPermissionResult(sharedPreferences, isGranted));
    }

    /**
     * Saves the texts and the need-to-fire flag first, so they persist even when scheduleAlarm
     * returns false.
     */
    private void scheduleDaily() {
        if(this.store == null) {return;}

        this.store.saveData();
        final Date nextFiveAm = getNextFivePm();
        boolean scheduled = scheduleAlarm(this.store, this.store.getContext(), nextFiveAm, LocalNotificationsManager.NT_ALARM_REQUEST_CODE);

        LOG.log(true, "TriggerSchedulingAt5PM: " + (!scheduled ?  "NO" : nextFiveAm));
        logNextAlarm();
    }
    private void scheduleHourly() {
        // Only reached from addHourlyTrigger after its store check, so the store is non-null here.
        this.store.saveData();
        // One hour from now, then every hour.
        final Date nextHour = computeDateAfterMinutes(60);
        boolean scheduled = scheduleAlarm(this.store, this.store.getContext(), nextHour, LocalNotificationsManager.NT_ALARM_HOURLY_REQUEST_CODE);

        LOG.log(true, "TriggerSchedulingHourly: " + (!scheduled ?  "NO" : nextHour));
    }
    /**
     * Runs from the permission helper's callback. A denial is written with commit() so it persists
     * at once; a grant builds the store and replays any buffered texts.
     */
    private void onPermissionResult(SharedPreferences sharedPreferences, boolean isGranted) {
        LOG.log(true, "RequestPostNotificationPermission: isGranted = " + isGranted);

        if(isGranted) {
            this.initStore();
        }
        else {
            sharedPreferences.edit().putBoolean(LocalNotificationsManager.KEY_USER_TAPPED_NOT_GRANTED_DONT_ASKING, true).commit();
        }
    }
    //endregion


    //region Public Methods
    public void scheduleDebugNotification(NotificationPrefs.LocalNotificationData data) {
        // With no store, the request is dropped rather than buffered as addTrigger does.
        if(this.store == null) {return;}

        this.store.setData(data);
        this.store.saveData();

        final Date date = computeDateAfterMinutes(1);
        // Under this code scheduleAlarm leaves the repeating alarms in place, so the one-shot
        // alarm fires alongside them.
        final boolean didScheduleOrCancel =  scheduleAlarm(this.store, this.store.getContext(), date,LocalNotificationsManager.NT_ALARM_DEBUG_REQUEST_CODE);

        LOG.log(true, "DebugTriggerNotification: " + (!didScheduleOrCancel ? "NO" : date));
    }
    /**
     * Replaces the stored texts with an empty record whose need-to-fire flag is false, so later
     * scheduleAlarm calls return false until new texts arrive. The alarms are cancelled even when
     * no store exists.
     */
    public void removeTrigger() {
        if(this.store != null) {
            this.store.setData(new NotificationPrefs.LocalNotificationData());
            this.store.saveData();
        }

        cancelDailyAlarm(FriendsApplication.getAppContext());
    }
    public void requestAccess() {
        // When notifications are disabled, no prompt is shown and no store is made, so addTrigger
        // only buffers.
        if(!FriendsApplication.getConfig().isNotificationsEnabled()) return;
        if(requestPostPermission()) { initStore(); }
    }
    public void addTrigger(NotificationPrefs.LocalNotificationData data) {
        if(this.store == null) {
            // Only the latest texts are kept. A second call before the store exists, daily or
            // hourly, overwrites the first one and its kind.
            this.pendingData = data;
            this.pendingHourly = false;
            return;
        }

        LOG.log(true, "SetNotificationTexts: " + data.getTitle());

        this.store.setData(data);
        // setData comes before scheduleDaily because scheduleDaily saves and checks whatever the
        // store holds.
        scheduleDaily();
    }
    public void addHourlyTrigger(NotificationPrefs.LocalNotificationData data) {
        if(this.store == null) {
            this.pendingData = data;
            this.pendingHourly = true;
            return;
        }

        LOG.log(true, "SetHourlyNotificationTexts: " + data.getTitle());

        this.store.setData(data);
        scheduleHourly();
    }
    //endregion
}
