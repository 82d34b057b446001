/*
 * With notifications.enabled set to false, asking for access and adding a daily trigger do
 * nothing: no permission request is made and no alarm is scheduled.
 */
package app.notification;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

@RunWith(RobolectricTestRunner.class)
public class NotificationDisabledTest {
    @BeforeClass
    public static void settings() {
        // Runs before any test so the setting is in place when App.start reads the settings.
        App.settings("notifications.enabled", "false");
    }

    @Test
    public void switchedOffInSettingsNothingIsAskedOrSet() {
        Activity activity = App.start();
        BigFishNativeBridge.LocalNotifications_RequestAccess();
        BigFishNativeBridge.LocalNotifications_AddTrigger(false, "t", "a", "b", "c");
        App.idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
