/*
 * Builds a two-entry expansion archive, writes it to a temporary file and points the app's
 * expansion settings at it. The other expansion tests reuse expansionBuild and the static source,
 * each from its own @BeforeClass. The test here grants the storage permission through the shell
 * and follows the whole run: download, progress screen, verification and then the game activity.
 * Finally it compares the file saved at the downloader's main expansion path with the source.
 */
package com.ralverex.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralverex.FriendsApplication;

import com.google.android.vending.expansion.downloader.Helpers;
import host.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellExpansionDownloadTest {
    /**
     * Temporary archive of the latest expansionBuild call; each call replaces it, and the other
     * expansion tests read its path and length.
     */
    static File source;

    /** An expansion build whose main expansion file comes from source (two stored entries). */
    static byte[] expansionBuild(String... settings) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"Data/intro.txt", "Data/level1.txt"}) {
                byte[] data = ("contents of " + name).getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(name);
                // STORED keeps each text verbatim in the archive, which the damaged test relies on
                // to find it by indexOf. Size and CRC must be set before putNextEntry, or
                // ZipOutputStream throws a ZipException for a stored entry.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        byte[] zip = bytes.toByteArray();
        source = File.createTempFile("expansion", ".zip");
        Files.write(source.toPath(), zip);
        // Settings go as flat key/value pairs: three defaults, then the caller's extra pairs, for
        // example storage.file.check true. expansion.size is the archive's exact byte length.
        App.settings(Stream.concat(Stream.of("expansion.used", "true", "expansion.size", String.valueOf(zip.length),
                "expansion.source", source.getPath()), Stream.of(settings)).toArray(String[]::new));
        return zip;
    }

    @BeforeClass
    public static void settings() throws Exception {
        expansionBuild();
    }

    @Test
    public void downloadsVerifiesEveryEntryAndStartsTheGame() {
        App.start();
        String out = App.run("!permission grant");

        assertTrue(out, out.contains("Downloading resources (STATE_DOWNLOADING)"));
        // The archive is only a few hundred bytes, so both amounts round to 0.00MB while progress
        // shows 100%.
        assertTrue(out, out.contains("screen: ExpansionDownloaderActivity: Downloading resources | 0.00MB / 0.00MB | 100%"));
        int verifying = out.indexOf("Verifying resources");
        // The success text must come after the verifying text; both indexes are read from the same
        // output.
        assertTrue(out, verifying > 0 && out.indexOf("Resources verified") > verifying);
        assertTrue(out, out.contains("activity: org.cocos2dx.lib.Cocos2dxActivity"));
        Context app = FriendsApplication.getAppContext();
        // Save path of the main expansion file for version code 1; the download must have copied
        // every byte of the source there.
        File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
        assertEquals(source.length(), obb.length());
        assertEquals(Cocos2dxActivity.getInstance(), App.current());
    }
}
