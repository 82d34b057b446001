/*
 * Walks the storage permission prompt. The first denial shows a toast and asks again. The second
 * sends the player to the app's settings screen. Coming back to the foreground asks once more, and
 * a grant then starts the game without downloading. The expansion file is copied to its save path
 * beforehand.
 */
package com.ralverex.expansion;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralverex.FriendsApplication;

import com.google.android.vending.expansion.downloader.Helpers;
import host.App;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellPermissionGateTest {
    /**
     * The permission whose request the shell output must name.
     */
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @BeforeClass
    public static void settings() throws Exception {
        ShellExpansionDownloadTest.expansionBuild();
    }

    @Test
    public void deniedItAsksAgainOrSendsToSettingsGrantedTheGameStartsAfterTheDelay() throws Exception {
        Context app = FriendsApplication.getAppContext();
        File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
        // Creates the obb folder so Files.copy can write there; copy fails when the parent folder
        // is missing.
        obb.getParentFile().mkdirs();
        // With the complete file already in place, the last assertion expects the grant to lead to
        // the game with no download text.
        Files.copy(ShellExpansionDownloadTest.source.toPath(), obb.toPath());
        App.start();

        String out = App.run("!permission deny");
        assertTrue(out, out.contains("toast: Storage access is needed to play. Please allow it.\n"));
        assertTrue(out, out.contains("permission request: " + WRITE));

        out = App.run("!permission deny");
        assertTrue(out, out.contains("in the app settings"));
        assertTrue(out, out.contains("intent: android.settings.APPLICATION_DETAILS_SETTINGS data=package:"));

        // Leaving and re-entering the app, as after a visit to settings, must raise the permission
        // request again.
        App.run("!background");
        assertTrue(App.run("!foreground").contains("permission request: " + WRITE));
        out = App.run("!permission grant");
        assertTrue(out, out.contains("activity: org.cocos2dx.lib.Cocos2dxActivity"));
        assertTrue(out, !out.contains("Downloading"));
    }
}
