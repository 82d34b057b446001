/*
 * Checks that an expansion archive whose bytes no longer match their CRC is rejected: after the
 * storage permission is granted the download runs, verification reports failure, and the
 * downloader screen stays in front instead of the game.
 */
package com.ralverex.expansion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.App;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellExpansionDamagedTest {
    @BeforeClass
    public static void settings() throws Exception {
        byte[] zip = ShellExpansionDownloadTest.expansionBuild();
        // One byte of the second entry's data changes; the sizes stay.
        int at = new String(zip, StandardCharsets.ISO_8859_1).indexOf("contents of Data/level1");
        // Turns the first byte of the level1 text from 'c' to 'C', so the stored CRC no longer
        // matches while the length and size setting still agree.
        zip[at] = 'C';
        // Replaces the intact file expansionBuild wrote, so its registered path and size now lead
        // to the damaged bytes.
        Files.write(ShellExpansionDownloadTest.source.toPath(), zip);
    }

    @Test
    public void aDamagedEntryFailsTheVerificationAndTheGameDoesNotStart() {
        App.start();
        String out = App.run("!permission grant");

        assertTrue(out, out.contains("Resource verification failed"));
        assertFalse(out, out.contains("Resources verified"));
        assertTrue(App.current() instanceof ExpansionDownloaderActivity);
    }
}
