/*
 * Tests how the local notification manager asks for POST_NOTIFICATIONS through the native bridge
 * calls, and what a denial or a later grant does to triggers. Each test resets the manager
 * singleton by reflection and starts a fresh activity, and App.idle runs the queued work before
 * every check. A denial is not asked again and no alarm is set, while a trigger added before
 * access is held back and scheduled once access is granted.
 */
package app.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.pm.PackageManager;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;

import host.App;

@RunWith(RobolectricTestRunner.class)
public class NotificationAccessTest {
    private static final String[] POST = {Manifest.permission.POST_NOTIFICATIONS};
    private Activity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes the next call build a new manager, so state from an
        // earlier test does not carry over.
        java.lang.reflect.Field f = LocalNotificationsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = App.start();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private PermissionsRequest requestAccess() {
        BigFishNativeBridge.LocalNotifications_RequestAccess();
        App.idle();
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void denialIsRememberedAndNotAskedAgain() {
        PermissionsRequest asked = requestAccess();
        assertArrayEquals(POST, asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, POST, new int[] {PackageManager.PERMISSION_DENIED});
        App.idle();

        // The same request object means no new permission request was made after the denial.
        assertSame(asked, requestAccess());
        BigFishNativeBridge.LocalNotifications_AddTrigger(false, "t", "a", "b", "c");
        App.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void triggerAddedBeforeAccessIsSetOnceGranted() {
        BigFishNativeBridge.LocalNotifications_AddTrigger(true, "t", "a", "b", "c");
        App.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        PermissionsRequest asked = requestAccess();
        // Granting in the shadow application first makes later permission checks agree with the
        // granted result delivered next.
        shadowOf(activity.getApplication()).grantPermissions(POST);
        activity.onRequestPermissionsResult(asked.requestCode, POST, new int[] {PackageManager.PERMISSION_GRANTED});
        App.idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The held trigger was added with true, so it is scheduled with an hourly interval.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getScheduledAlarms().get(0).interval);
    }
}
