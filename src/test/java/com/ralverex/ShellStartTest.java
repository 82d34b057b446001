/*
 * Starts the app through App.start and checks that it ends on the game activity, that this
 * activity registered itself as the current instance, and that the bridge answers the game
 * version.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.App;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {
    @Test
    public void startsFromTheManifestThroughTheSplashToTheGame() {
        Activity game = App.start();

        assertEquals(Cocos2dxActivity.class, game.getClass());
        assertSame(game, Cocos2dxActivity.getInstance());
        assertTrue(App.run("GetGameVersion").contains("= 1.0.0 (1)\n"));
    }
}
