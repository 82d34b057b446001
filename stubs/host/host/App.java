// The start (stands for the phone and the native game): launches the app under Robolectric from its manifest, runs
// calls-file lines (a @CalledFromNative method of BigFishNativeBridge with its arguments, or a host action starting
// with '!'), idles the main looper and tells what the native stand-in received and what the screen shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.ralverex.bigfish.BigFishNativeBridge;

import game.NativeGame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

public final class App {
    /** Prints each line to System.out as well (the host sets it; tests only get the returned text). */
    public static boolean echo;

    private static final long IDLE_WINDOW_MS = 10_000;
    /** The lowest log level shown: the system property host.log (V, D, I, W or E; I when not given). */
    private static final int LOG_LEVEL = Log.VERBOSE + "VDIWE".indexOf(System.getProperty("host.log", "I"));
    /** Framework tags whose lines tell nothing about the app. */
    private static final Set<String> FRAMEWORK_TAGS = new java.util.HashSet<>(
            Arrays.asList("OverlayConfig", "PackageParser", "WindowOnBackDispatcher"));
    private static final Object VOID = new Object();
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    private static final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Activity> destroyed = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Activity, ShadowActivity.PermissionsRequest> seenRequests = new IdentityHashMap<>();
    private static final Set<Notification> seenNotifications = Collections.newSetFromMap(new IdentityHashMap<>());
    private static Set<String> seenAlarms = new LinkedHashSet<>();
    private static int seenToasts;
    private static int seenDialogs;
    private static int seenLogs;
    private static Activity pendingPermissionActivity;
    private static ShadowActivity.PermissionsRequest pendingPermission;
    private static Activity resultActivity;
    private static ShadowActivity.IntentForResult pendingResult;
    private static StringBuilder out = new StringBuilder();
    private static String lastScreen = "";
    private static long passedMs;
    /** The permissions denied once since the start. */
    private static final Set<String> deniedOnce = new HashSet<>();
    /** The permissions granted so far (a restarted process keeps them, as the system does). */
    static final Set<String> granted = new LinkedHashSet<>();

    private App() {
    }

    /**
     * Overrides settings of friends.properties (key, value, key, value ...) through a file named by the system
     * property friends.settings; takes effect for an application created afterwards (call it in @BeforeClass).
     */
    public static void settings(String... keysAndValues) {
        try {
            java.io.File file = java.io.File.createTempFile("friends", ".properties");
            java.util.Properties p = new java.util.Properties();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
            }
            try (java.io.OutputStream o = new java.io.FileOutputStream(file)) {
                p.store(o, null);
            }
            System.setProperty("friends.settings", file.getPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its manifest (application, launcher activity, the activities it starts); returns the top activity, the game activity once it runs. */
    public static Activity start() {
        out = new StringBuilder();
        // A phone: external storage mounted (holding the app's OBB folder), a device id, AsyncTasks run in order
        // (alarms fire as time passes).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.<List<java.io.File>>getStaticField(ShadowEnvironment.class, "externalDirs")
                .add(Environment.getExternalStorageDirectory());
        // AsyncTask work runs at once on the calling thread here, unlike Android, where
        // doInBackground runs on a background executor and only onPostExecute comes back to the
        // main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            // A fixed device id is set when none is present, unlike a phone, where ANDROID_ID
            // differs between devices and, from Android 8, between app signing keys and users.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        // A test class's methods share these statics: each start begins afresh.
        launched.clear();
        stopped.clear();
        destroyed.clear();
        seenRequests.clear();
        seenNotifications.clear();
        seenAlarms.clear();
        seenToasts = seenDialogs = seenLogs = 0;
        pendingPermission = null;
        pendingResult = null;
        deniedOnce.clear();
        lastScreen = "";
        NativeGame.clear();
        print("> (start)");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        launch(launch);
        idleTelling();
        report();
        return current();
    }

    /** The activity on top: the last one started that is not destroyed. */
    public static Activity current() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            Activity a = launched.get(i).get();
            if (!destroyed.contains(a)) {
                return a;
            }
        }
        return null;
    }

    /** Runs the main looper until it is idle, with the short delays (up to 10 s) that fall due meanwhile; starts the app's own activities that were started. */
    public static void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long limit = SystemClock.uptimeMillis() + IDLE_WINDOW_MS;
        for (int i = 0; i < 10_000; i++) {
            while (!main.isIdle()) {
                main.runOneTask();
                screen();
            }
            if (launchStarted() | finishFinishing()) {
                continue;
            }
            long next = main.getNextScheduledTaskTime().toMillis();
            // A task delayed more than 10 s past the start of this idle stays queued until
            // passTime moves the clock, unlike a phone, where it runs once its time comes.
            if (next == 0 || next > limit) {
                break;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
        }
    }

    /** Runs one calls-file line and returns what it printed. */
    public static String run(String line) {
        out = new StringBuilder();
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return "";
        }
        print("> " + text);
        try {
            Object result = text.startsWith("!") ? action(text) : callBridge(text);
            if (result != VOID) {
                print("= " + format(result));
            }
        } catch (Throwable t) {
            printError(t);
        }
        idleTelling();
        report();
        return out.toString();
    }

    /** Runs idle(), telling an exception thrown by a queued task instead of passing it on. */
    private static void idleTelling() {
        try {
            idle();
        } catch (Throwable t) {
            printError(t);
        }
    }

    private static void printError(Throwable t) {
        Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
        print("error: " + cause);
        int shown = 0;
        for (StackTraceElement e : cause.getStackTrace()) {
            if (shown < 3 && !e.getClassName().startsWith("java.") && !e.getClassName().startsWith("jdk.")
                    && !e.getClassName().startsWith("sun.")) {
                print("  at " + e);
                shown++;
            }
        }
    }

    private static Object callBridge(String text) throws Exception {
        List<String> words = split(text);
        return invoke(BigFishNativeBridge.class, null, words.get(0), words.subList(1, words.size()));
    }

    private static Object action(String text) throws Exception {
        List<String> words = split(text.substring(1));
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        Application app = RuntimeEnvironment.getApplication();
        switch (name) {
            case "ads": {
                Object handler = Cocos2dxActivity.getInstance().getAdHandler();
                return invoke(handler.getClass(), handler, args.get(0), args.subList(1, args.size()));
            }
            case "call": {
                String target = args.get(0);
                int dot = target.lastIndexOf('.');
                Class<?> cls = Class.forName(target.substring(0, dot));
                return invoke(cls, null, target.substring(dot + 1), args.subList(1, args.size()));
            }
            case "dialog":
                pressDialogButton(args.get(0));
                return VOID;
            case "permission":
                answerPermission("grant".equals(args.get(0)));
                return VOID;
            case "result":
                answerResult(args.get(0));
                return VOID;
            case "time":
                passTime(Long.parseLong(args.get(0)));
                return VOID;
            case "boot":
                // On a phone an app may not send BOOT_COMPLETED, since only the system sends that
                // protected broadcast. Here the app sends it itself, so its own receivers get it
                // as if the device had booted.
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                return VOID;
            case "offline":
                shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
                return VOID;
            case "online":
                shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                return VOID;
            case "background":
                background();
                return VOID;
            case "foreground":
                foreground();
                return VOID;
            case "restart":
                throw new UnsupportedOperationException("!restart starts a new process: only host.HostMain runs it");
            default:
                throw new IllegalArgumentException("unknown host action !" + name);
        }
    }

    /**
     * Lets the minutes pass, firing each alarm that falls due on the way in its order. Wall-clock alarms are measured
     * against the real time plus the time passed here, since the JDK's clock (Calendar, Date) does not follow
     * Robolectric's; an alarm set again for a time that already fired is left for later.
     */
    public static void passTime(long minutes) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        Map<Object, Long> fired = new java.util.HashMap<>();
        long remaining = minutes * 60_000;
        for (int i = 0; i < 100_000; i++) {
            ShadowAlarmManager.ScheduledAlarm next = null;
            long nextIn = Long.MAX_VALUE;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                long in = alarm.getTriggerAtMs() - (wallClock ? wallClock() : SystemClock.elapsedRealtime());
                Object key = alarm.operation != null ? alarm.operation : alarm.onAlarmListener;
                if (in < nextIn && fired.getOrDefault(key, Long.MIN_VALUE) < alarm.getTriggerAtMs()) {
                    nextIn = in;
                    next = alarm;
                }
            }
            if (next == null || nextIn > remaining) {
                break;
            }
            if (nextIn > 0) {
                main.idleFor(Duration.ofMillis(nextIn));
                passedMs += nextIn;
                remaining -= nextIn;
            }
            // Each alarm fires exactly at its trigger time, in trigger order, unlike AlarmManager
            // on a phone, which may defer or batch inexact alarms. A repeating alarm whose key
            // already fired at this trigger time is not fired again in the same passTime.
            fired.put(next.operation != null ? next.operation : next.onAlarmListener, next.getTriggerAtMs());
            alarms.fireAlarm(next);
            main.idle();
        }
        main.idleFor(Duration.ofMillis(remaining));
        passedMs += remaining;
    }

    /** The wall clock of the host: the real time plus the time passed with passTime. */
    private static long wallClock() {
        return java.time.Instant.now().toEpochMilli() + passedMs;
    }

    /** Puts the top activity in the background (paused and stopped). */
    public static void background() {
        ActivityController<? extends Activity> c = controller(current());
        if (c != null && stopped.add(c.get())) {
            c.pause().stop();
        }
    }

    /** Brings the top activity back to the foreground (restarted and resumed). */
    public static void foreground() {
        ActivityController<? extends Activity> c = controller(current());
        if (c != null && stopped.remove(c.get())) {
            c.restart().resume();
        }
    }

    private static ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : launched) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    private static Object invoke(Class<?> cls, Object target, String name, List<String> args) throws Exception {
        Method found = null;
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size()
                    && (target != null || Modifier.isStatic(m.getModifiers()))) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.size() + " argument(s)");
        }
        Class<?>[] types = found.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args.get(i), types[i]);
        }
        found.setAccessible(true);
        Object result = found.invoke(target, values);
        return found.getReturnType() == void.class ? VOID : result;
    }

    private static Object convert(String word, Class<?> type) throws Exception {
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == float.class || type == Float.class) return Float.parseFloat(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
        if (type == byte[].class) return "null".equals(word) ? null : Files.readAllBytes(Paths.get(word));
        if (Map.class.isAssignableFrom(type)) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String pair : word.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            return map;
        }
        if (type == String.class || type == Object.class) return "null".equals(word) ? null : word;
        if (type == Activity.class || type == android.content.Context.class) return current();
        throw new IllegalArgumentException("cannot pass '" + word + "' as " + type.getSimpleName());
    }

    /** Words separated by spaces; "double quotes" keep spaces (and give "" for an empty text). */
    static List<String> split(String text) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char ch : text.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                if (word == null) word = new StringBuilder();
            } else if (Character.isWhitespace(ch) && !quoted) {
                if (word != null) words.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(ch);
            }
        }
        if (word != null) words.add(word.toString());
        return words;
    }

    private static void pressDialogButton(String which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog is shown");
        }
        int button = "positive".equals(which) ? DialogInterface.BUTTON_POSITIVE
                : "negative".equals(which) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        Button b = button(dialog, button);
        if (b == null) {
            throw new IllegalStateException("the dialog has no " + which + " button");
        }
        b.performClick();
    }

    private static Button button(Dialog dialog, int which) {
        if (dialog instanceof android.app.AlertDialog) {
            return ((android.app.AlertDialog) dialog).getButton(which);
        }
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            return ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        }
        return null;
    }

    private static void answerPermission(boolean grant) {
        if (pendingPermission == null) {
            throw new IllegalStateException("no permission request is pending");
        }
        Activity activity = pendingPermissionActivity;
        ShadowActivity.PermissionsRequest request = pendingPermission;
        pendingPermission = null;
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer, 0 for granted and -1 for denied. The
        // system screen differs: there the user answers each permission or permission group on its
        // own.
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            granted.addAll(Arrays.asList(permissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
            // Denied once, the system lets the app tell why it asks; denied again, it shows no rationale any more.
            for (String p : permissions) {
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .setShouldShowRequestPermissionRationale(p, deniedOnce.add(p));
            }
        }
        // The answer comes back as the system's permission screen gives it: as that screen's activity result.
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    private static void answerResult(String code) {
        if (pendingResult == null) {
            throw new IllegalStateException("no activity was started for a result");
        }
        int resultCode = "ok".equals(code) ? Activity.RESULT_OK
                : "canceled".equals(code) || "cancel".equals(code) ? Activity.RESULT_CANCELED : Integer.parseInt(code);
        ShadowActivity.IntentForResult request = pendingResult;
        pendingResult = null;
        // A cancelled activity hands back no data, as Android does.
        shadowOf(resultActivity).callOnActivityResult(request.requestCode, resultCode,
                resultCode == Activity.RESULT_CANCELED ? null : new Intent());
    }

    private static void launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            print("activity: " + cls.getName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            launched.add(c);
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isOwnActivity(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            return false;
        }
        try {
            app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts the app's own activities that were started; tells the other started intents. */
    private static boolean launchStarted() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
            if (forResult.requestCode >= 0 && !REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                pendingResult = forResult;
                resultActivity = current();
            }
        }
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        boolean any = false;
        for (Intent i : started) {
            if (isOwnActivity(i)) {
                launch(i);
                any = true;
            } else if (!REQUEST_PERMISSIONS.equals(i.getAction())) {
                boolean isForResult = pendingResult != null && pendingResult.intent == i;
                print("intent: " + describe(i) + (isForResult ? " (for result " + pendingResult.requestCode + ")" : ""));
            }
        }
        return any;
    }

    /** Drives finished activities through pause, stop and destroy, as the system would. */
    private static boolean finishFinishing() {
        boolean any = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(launched)) {
            Activity a = c.get();
            if (a.isFinishing() && !destroyed.contains(a)) {
                destroyed.add(a);
                if (!stopped.remove(a)) {
                    c.pause().stop();
                }
                c.destroy();
                any = true;
            }
        }
        return any;
    }

    /** Tells the toasts shown since the last look. */
    private static void toasts() {
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = seenToasts; i < toasts.size(); i++) {
            print("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text"));
        }
        seenToasts = toasts.size();
    }

    /** Tells the toasts shown and the texts the top activity shows when they change. */
    private static void screen() {
        toasts();
        Activity a = current();
        android.view.View decor = a == null || a.getWindow() == null ? null : a.getWindow().peekDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        String shown = texts.isEmpty() ? "" : a.getClass().getSimpleName() + ": " + String.join(" | ", texts);
        if (!shown.equals(lastScreen)) {
            lastScreen = shown;
            if (!shown.isEmpty()) {
                print("screen: " + shown);
            }
        }
    }

    private static void collectTexts(android.view.View view, List<String> texts) {
        if (view == null || view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Tells what changed since the last report: native calls, toasts, dialogs, permission requests, notifications, alarms, warnings. */
    private static void report() {
        for (String call : NativeGame.received()) {
            out.append("native <- ").append(call).append('\n');
        }
        // The app's log lines that reached the game's console are shown once, as console lines.
        Set<String> onConsole = new HashSet<>();
        for (String line : NativeGame.console()) {
            print("native <- " + line);
            onConsole.add(line.substring(line.indexOf('(') + 1, line.length() - 1));
        }
        NativeGame.clear();
        Application app = RuntimeEnvironment.getApplication();
        toasts();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = seenDialogs; i < dialogs.size(); i++) {
            print("dialog: " + describe(dialogs.get(i)));
        }
        seenDialogs = dialogs.size();
        for (ActivityController<? extends Activity> c : launched) {
            Activity a = c.get();
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request != null && seenRequests.get(a) != request) {
                seenRequests.put(a, request);
                pendingPermission = request;
                pendingPermissionActivity = a;
                print("permission request: " + String.join(", ", request.requestedPermissions));
            }
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (seenNotifications.add(n)) {
                print("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        Set<String> alarms = new LinkedHashSet<>();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // The system drops an alarm whose PendingIntent is cancelled.
            if (alarm.operation != null && shadowOf(alarm.operation).isCanceled()) {
                if (seenAlarms.contains(describe(alarm))) {
                    print("alarm cancelled: " + describe(alarm));
                }
            } else {
                alarms.add(describe(alarm));
            }
        }
        for (String alarm : alarms) {
            if (!seenAlarms.contains(alarm)) {
                print("alarm: " + alarm);
            }
        }
        seenAlarms = alarms;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = seenLogs; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            if (item.type >= LOG_LEVEL && !FRAMEWORK_TAGS.contains(item.tag)
                    && !onConsole.contains(item.tag + ": " + item.msg)) {
                print("log " + "VDIWEA".charAt(item.type - Log.VERBOSE) + "/" + item.tag + ": " + item.msg
                        + (item.throwable != null ? " (" + item.throwable + ")" : ""));
            }
        }
        seenLogs = logs.size();
    }

    private static String describe(ShadowAlarmManager.ScheduledAlarm alarm) {
        boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
        String at = wallClock ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.getTriggerAtMs()))
                : "in " + (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 60_000 + " min";
        String what = alarm.operation == null ? "listener"
                : describe(shadowOf(alarm.operation).getSavedIntent());
        return at + (alarm.getIntervalMs() > 0 ? " every " + alarm.getIntervalMs() / 60000 + " min" : "") + " -> " + what;
    }

    private static String describe(Dialog dialog) {
        StringBuilder s = new StringBuilder();
        CharSequence title = null;
        CharSequence message = null;
        if (dialog instanceof android.app.AlertDialog) {
            title = shadowOf((android.app.AlertDialog) dialog).getTitle();
            message = shadowOf((android.app.AlertDialog) dialog).getMessage();
        } else {
            TextView t = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            TextView m = dialog.findViewById(android.R.id.message);
            title = t != null ? t.getText() : null;
            message = m != null ? m.getText() : null;
        }
        s.append(title).append(" | ").append(message);
        String[] names = {"positive", "negative", "neutral"};
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int i = 0; i < names.length; i++) {
            Button b = button(dialog, which[i]);
            if (b != null && b.getVisibility() == android.view.View.VISIBLE && b.getText().length() > 0) {
                s.append(" [").append(names[i]).append(": ").append(b.getText()).append(']');
            }
        }
        return s.toString();
    }

    static String describe(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder s = new StringBuilder();
        s.append(intent.getAction() != null ? intent.getAction() : "(no action)");
        if (intent.getData() != null) s.append(" data=").append(intent.getData());
        if (intent.getType() != null) s.append(" type=").append(intent.getType());
        if (intent.getComponent() != null) s.append(" component=").append(intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            s.append(" extras={");
            boolean first = true;
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                s.append(first ? "" : ", ").append(key).append('=').append(
                        value instanceof Intent ? "[" + describe((Intent) value) + "]" : format(value));
                first = false;
            }
            s.append('}');
        }
        return s.toString();
    }

    private static String format(Object value) {
        if (value == null) return "null";
        if (value instanceof Object[]) return Arrays.deepToString((Object[]) value);
        if (value instanceof int[]) return Arrays.toString((int[]) value);
        if (value instanceof long[]) return Arrays.toString((long[]) value);
        if (value instanceof byte[]) return ((byte[]) value).length + " bytes";
        return String.valueOf(value);
    }

    private static void print(String line) {
        out.append(line).append('\n');
        if (echo) {
            System.out.println(line);
        }
    }
}
