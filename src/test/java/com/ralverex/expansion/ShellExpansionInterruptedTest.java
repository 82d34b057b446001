/*
 * Shows that when the downloader activity is destroyed while verification is still pending, the
 * game never starts. The AsyncTask executor is swapped for a list, so the verification task is
 * held back until the activity has finished and the looper has idled. Then the held tasks run, and
 * afterwards no activity may be current.
 */
package com.ralverex.expansion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import host.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShellExpansionInterruptedTest {
    @BeforeClass
    public static void settings() throws Exception {
        ShellExpansionDownloadTest.expansionBuild();
    }

    @Test
    public void anActivityDestroyedWhileVerifyingDoesNotStartTheGame() {
        App.start();
        // the verification waits until the activity is gone
        List<Runnable> verification = new ArrayList<>();
        // Tasks are queued here instead of run, so verification cannot complete before the
        // activity goes away.
        ShadowPausedAsyncTask.overrideExecutor(verification::add);
        App.run("!permission grant");
        // Back to running tasks at once, so anything the finish or the held verification starts
        // runs straight away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        App.current().finish();
        App.idle();
        // Runs the held verification only after App.idle has processed the finish.
        verification.forEach(Runnable::run);
        // A call that does nothing, used to collect whatever the late verification printed.
        String out = App.run("!call java.lang.Thread.sleep 0");

        assertFalse(out, out.contains("activity: org.cocos2dx.lib.Cocos2dxActivity"));
        assertNull(App.current());
    }
}
