package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;

import game.NativeGame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Java log lines logged before the engine is up wait for it (own class: the engine state is static). */
@RunWith(RobolectricTestRunner.class)
public class BridgeNativeLogTest {

    @Test
    public void linesQueuedBeforeTheEngineAreFlushedOnceWhenItIsUp() {
        BigFishNativeBridge.logToConsole("early line", true);
        BigFishNativeBridge.flushPendingLogs();
        assertTrue(NativeGame.received().isEmpty());
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(NativeGame.received(), "nativeLogToConsole(early line)"));
    }
}
