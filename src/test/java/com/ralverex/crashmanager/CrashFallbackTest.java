/*
 * With crash.reporter.enabled false, the fallback crash manager is used. A log sent from C++
 * before the app started is kept and written under the CrashManagerFallback tag once it starts,
 * along with an AppInfo line. A report becomes a console line carrying its type and message, and
 * nothing reaches FirebaseCrashlytics.
 */
package com.ralverex.crashmanager;

import static org.junit.Assert.assertTrue;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import host.App;

/** The crash reporter disabled in the settings: the fallback writes what it gets to the log only. */
@RunWith(RobolectricTestRunner.class)
public class CrashFallbackTest {
    @BeforeClass
    public static void reporterDisabled() {
        App.settings("crash.reporter.enabled", "false");
    }

    @Test
    public void logQueuedBeforeStartIsHandedOverAndEventsAndReportsAreLogged() {
        // Sent before App.start, so the line must be queued until a crash manager exists.
        BigFishNativeBridge.SendLogFromCppToJava("before start");
        App.start();
        assertTrue(ShadowLog.getLogsForTag("CrashManagerFallback").stream().anyMatch(l -> l.msg.equals("before start")));
        assertTrue(ShadowLog.getLogsForTag("CrashManagerFallback").stream().anyMatch(l -> l.msg.startsWith("AppInfo: PackageName = ")));

        String out = App.run("AppCenter_SendReport Assert \"bad state\"");
        assertTrue(out, out.contains("nativeLogToConsoleOnly(CrashManagerFallback: Assert: bad state)"));
        // The empty FirebaseCrashlytics tag shows the fallback replaced the reporter instead of
        // running beside it.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
    }
}
