/*
 * With storage.file.check on, a writable storage folder needs no permission prompt: App.start
 * alone downloads the expansion into the storage file and opens the game activity.
 */
package com.ralverex.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralverex.FriendsApplication;

import app.storage.StorageLocator;
import host.App;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellPermissionFileCheckTest {
    @BeforeClass
    public static void settings() throws Exception {
        ShellExpansionDownloadTest.expansionBuild("storage.file.check", "true");
    }

    @Test
    public void withTheFileCheckAWritableStorageFolderNeedsNoPermissionAndTheDownloadStartsAtOnce() {
        App.start();

        Context app = FriendsApplication.getAppContext();
        // No "!permission grant" is sent, yet the storage file already has the source's full
        // length.
        assertEquals(ShellExpansionDownloadTest.source.length(), StorageLocator.getStorageFile(app).length());
        assertTrue(App.current() instanceof Cocos2dxActivity);
    }
}
