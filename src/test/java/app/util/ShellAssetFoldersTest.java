/*
 * With external.writable.directory switched on, starting the app makes a folder tree under
 * assets_original in the external files directory, checked here through three paths, and a toast
 * announcing that the directories were created.
 */
package app.util;

import static org.junit.Assert.assertTrue;

import com.ralverex.FriendsApplication;

import host.App;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellAssetFoldersTest {
    @BeforeClass
    public static void settings() {
        // Set before the class runs so App.start reads it.
        App.settings("external.writable.directory", "true");
    }

    @Test
    public void theSplashBuildsTheFolderTreeOfFoldersXmlAndTellsIt() {
        App.start();

        File root = new File(FriendsApplication.getAppContext().getExternalFilesDir(null), "assets_original");
        assertTrue(new File(root, "Data/Audio/Music").isDirectory());
        assertTrue(new File(root, "Textures/HD+").isDirectory());
        assertTrue(new File(root, "Scripts").isDirectory());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Assets' directories are created."));
    }
}
