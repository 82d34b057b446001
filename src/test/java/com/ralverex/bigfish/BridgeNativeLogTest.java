/*
 * Checks how the bridge buffers log lines. A Logger2 line written before any Cocos2dxActivity
 * exists is held, and a flush at that point sends nothing. Building the activity and idling the
 * main looper then delivers the line once through nativeLogToConsole, and a later warning goes
 * through nativeLogToConsoleOnly after an idle.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;

import game.NativeGame;

import logging.Logger2;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Java log lines reach the game's console; those logged before the engine is up wait for it (own class: the engine state is static). */
@RunWith(RobolectricTestRunner.class)
public class BridgeNativeLogTest {

    @Test
    public void linesQueuedBeforeTheEngineAreFlushedOnceWhenItIsUp() {
        Logger2.getLogger("Test").info("early line");
        // With no engine up, the flush must keep the line rather than drop it, or it could never
        // appear later.
        BigFishNativeBridge.flushPendingLogs();
        assertTrue(NativeGame.console().isEmpty());
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The frequency check makes sure the line is delivered exactly once.
        assertEquals(1, Collections.frequency(NativeGame.console(), "nativeLogToConsole(Test: early line)"));
        Logger2.getLogger("Test").warn("later line");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeGame.console().contains("nativeLogToConsoleOnly(Test: later line)"));
    }
}
