/*
 * Starts the app from its manifest with App.start and drives the bridge with App.run commands.
 * Their printed output holds the answers as "= value" and the native calls seen as "native <-
 * ...". The logged helper searches every log line, whatever its tag, for a substring.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import host.App;

/** The app starts from its manifest and the bridge answers the native game. */
@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void startsGameActivityAndAnswersVersionFromManifest() {
        Activity game = App.start();
        assertSame(game, Cocos2dxActivity.getInstance());
        assertNotNull(Cocos2dxActivity.getInstance().getAdHandler());
        // The version name comes first, then the version code in parentheses.
        assertTrue(App.run("GetGameVersion").contains("= 1.0.0 (1)"));
    }

    @Test
    public void userDefaultIsSavedAndReadBack() {
        App.start();
        App.run("UserDefaults_Save best_score 1200");
        assertTrue(App.run("UserDefaults_Get best_score").contains("= 1200"));
        // An unknown key answers an empty value, so "= " is followed directly by the newline.
        assertTrue(App.run("UserDefaults_Get other").contains("= \n"));
    }

    @Test
    public void knownEventReportedUnknownWarnedHintDroppedOnlyWithoutValue() {
        App.start();
        App.run("ReportEvent 3");
        assertTrue(logged("logEvent: LEVEL_COMPLETED"));
        assertTrue(App.run("ReportEvent 999").contains("ReportEvent doesn't exists with id = 999"));
        App.run("ReportEvent 5");
        // Hint id 5 is dropped without a value and sent once ReportEventWithID passes one.
        assertFalse(logged("GAME_HINT_REQUEST"));
        App.run("ReportEventWithID 5 x");
        assertTrue(logged("logEvent: GAME_HINT_REQUEST"));
    }

    @Test
    public void javaCallsReachTheNativeGame() {
        App.start();
        BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginCallback", "x");
        BigFishNativeBridge.notifyCallGameFunction("ACTION_REVOKE_PURCHASE");
        // App.run prints the native calls made since the last report, so this command also shows
        // the two calls made by the notify methods above.
        String out = App.run("IsFullGame");
        assertTrue(out.contains("native <- nativeGameAppCallFunctionWithString(g_LoginCallback, x)"));
        assertTrue(out.contains("native <- nativeGameAppCallFunction(ACTION_REVOKE_PURCHASE)"));
    }
}
