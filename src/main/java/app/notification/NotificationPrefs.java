/*
 * Persists local-notification state in a private SharedPreferences file named after the package
 * plus a fixed suffix. The LocalNotificationData record is loaded once at construction and written
 * back only by saveData, so setData alone changes nothing on disk. The foreground flag and the
 * message index, by contrast, are read and written straight through the preferences on each call.
 * The message index cycles through the three stored messages as notifications are posted.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.StringHelper;

import logging.Logger2;

import java.util.Date;

import com.example.games.friends.R;

public class NotificationPrefs
{
    //region Constant
    private static final String V_STORE_NAME_END = "_notifications";

    private static final String K_APP_IN_FOREGROUND = "Key_AppIsInForeground";
    private static final String K_NOTIFICATION_MSG_INDEX = "Key_NotificationMessageIndex";
    private static final Logger2 LOG = Logger2.getLogger("LocalNotificationInfo");
    //endregion


    //region Fields
    private final Context context;
    private LocalNotificationData data;
    //endregion


    //region Ctor
    protected NotificationPrefs(Context context) {
        super();
        this.context = context;
        this.initData();
    }
    //endregion


    //region Properties
    private SharedPreferences getPrefs() {
        // Looked up on every call instead of being cached. Separate instances in the same package
        // share this one file.
        final String name = this.context.getPackageName() + NotificationPrefs.V_STORE_NAME_END;
        return this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    //endregion


    //region Private Methods
    private void initData() {
        this.data = new NotificationPrefs.LocalNotificationData(getPrefs());
    }
    //endregion


    //region Public Methods
    public Context getContext() { return this.context; }
    /**
     * Defaults to 0 before any notification has been posted.
     */
    public int getMessageIndex() {return getPrefs().getInt(K_NOTIFICATION_MSG_INDEX, 0); }

    public int getColor() { return 0xFFFF9000; }
    public int getSmallIconId() { return R.drawable.notification_icon; }

    public String getMessage(int index) { return this.data.getMessage(index); }
    public String getTitle() { return this.data.getTitle(); }
    /**
     * False until a lifecycle callback has written the flag.
     */
    public boolean isAppInForeground() { return this.getPrefs().getBoolean(K_APP_IN_FOREGROUND, false); }
    public boolean isNeedToFire() { return this.data.isNeedToFire(); }

    /**
     * Cycles 0, 1, 2 and back to 0. Example: a stored 2 becomes (2 + 1) % 3 = 0. commit() writes
     * synchronously.
     */
    public void onNotificationPosted() {
        int index = getMessageIndex();
        index = (index + 1) % 3;

        this.getPrefs().edit().putInt(K_NOTIFICATION_MSG_INDEX, index).commit();
    }
    public void saveData() { this.data.save(this.getPrefs()); }
    public void setAppInForeground(boolean flag) {
        this.getPrefs().edit().putBoolean(K_APP_IN_FOREGROUND, flag).commit();
    }
    /**
     * Stores the caller's object itself, and saveData later writes that same object.
     */
    public void setData(LocalNotificationData data) { this.data = data; }
    //endregion


    //region Nested Types
    public static final class LocalNotificationData
    {
        //region Constant
        private static final String K_MESSAGE1 = "Key_Message1";
        private static final String K_MESSAGE2 = "Key_Message2";
        private static final String K_MESSAGE3 = "Key_Message3";
        private static final String K_IS_NEED_TO_FIRE = "Key_IsNeedToFire";
        private static final String K_TITLE = "Key_Title";
        private static final String K_DATE = "Key_LocalNotificationsDate";
        //endregion


        //region Fields
        private final String[] messages;
        private boolean needToFire;
        private String date;
        private String title;
        //endregion


        //region Constructor
        public LocalNotificationData() {
            super();
            this.title = "";
            this.messages = new String[] { "", "", ""};
            this.date = null;
            this.needToFire = false;
        }
        /**
         * Records built from explicit texts are marked to fire, and the date stays null until
         * save.
         */
        public LocalNotificationData(String title, String msg0, String msg1, String msg2) {
            super();
            this.messages = new String[3];
            this.date = null;
            this.needToFire = true;
            this.title = title;
            this.messages[0] = msg0;
            this.messages[1] = msg1;
            this.messages[2] = msg2;
        }
        /**
         * Starts from the empty defaults, then overrides them with stored values. needToFire is
         * stored as an int, and any value above 0 counts as true.
         */
        public LocalNotificationData(SharedPreferences prefs) {
            this();
            this.date = prefs.getString(LocalNotificationData.K_DATE, null);
            this.needToFire = prefs.getInt(LocalNotificationData.K_IS_NEED_TO_FIRE, 0) > 0;
            this.title = prefs.getString(LocalNotificationData.K_TITLE, "");
            this.messages[0] = prefs.getString(LocalNotificationData.K_MESSAGE1, "");
            this.messages[1] = prefs.getString(LocalNotificationData.K_MESSAGE2, "");
            this.messages[2] = prefs.getString(LocalNotificationData.K_MESSAGE3, "");
        }
        //endregion


        //region Public Methods
        public String getMessage(int index) {
            // An index of 3 or more yields an empty string; a negative index throws
            // ArrayIndexOutOfBoundsException.
            if(index >= this.messages.length) return "";
            return this.messages[index];
        }
        public String getTitle() { return this.title; }
        public boolean isNeedToFire() { return this.needToFire; }
        /**
         * Writes all fields in one editor and stamps today's formatted date, both on disk and in
         * memory, on every save.
         */
        public void save(SharedPreferences prefs) {
            final String todayStr = StringHelper.formatDate(new Date(), null);

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LocalNotificationData.K_DATE, todayStr);
            editor.putInt(LocalNotificationData.K_IS_NEED_TO_FIRE, this.needToFire ? 1 : 0);
            editor.putString(LocalNotificationData.K_TITLE, this.title);
            editor.putString(LocalNotificationData.K_MESSAGE1, this.messages[0]);
            editor.putString(LocalNotificationData.K_MESSAGE2, this.messages[1]);
            editor.putString(LocalNotificationData.K_MESSAGE3, this.messages[2]);
            // commit() blocks until the write completes, so the data is on disk before the caller
            // goes on to schedule.
            editor.commit();

            this.date = todayStr;
        }
        //endregion
    }
    //endregion
}
