/*
 * Points the friends.settings system property at a temporary file holding only
 * build.flavour=standalone, then starts the app so its settings are read with that file on top.
 * The free-to-play answer stays as the asset gives it, while the rate button is no longer offered.
 */
package app.bridge;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.App;

/** A settings file named by friends.settings overrides the asset's keys (the app is made by App.start). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlatformSettingsTest {

    @Test
    public void overrideFileChangesTheFlavourOnly() throws Exception {
        File settings = File.createTempFile("friends", ".properties");
        Files.write(settings.toPath(), "build.flavour=standalone\n".getBytes());
        // Set before App.start, since the settings are read when the app is made.
        System.setProperty("friends.settings", settings.getPath());
        App.start();
        assertTrue(App.run("IsVersionStandalone").contains("= true"));
        assertTrue(App.run("IsVersionF2P").contains("= true"));
        assertTrue(App.run("IsCanShowMainMenuRateButton").contains("= false"));
    }
}
