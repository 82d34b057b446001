package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.ralverex.FriendsApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/** The v2 catalog from stubs/data: files fetched only while the hashes differ or a file is missing. */
@RunWith(RobolectricTestRunner.class)
public class CatalogVersion2Test {
    /** Starts the game on a device with an Android id (the catalog's user document is named after it). */
    static void startOnDevice() {
        Settings.Secure.putString(FriendsApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        App.start();
    }

    @Test
    public void downloadsOnNewHashesThenKeepsLocalFiles() throws Exception {
        startOnDevice();
        String out = App.run("Firebase_LoadGamesCatalogVersion2");

        assertTrue(out, out.contains("OnCatalogLoadedFromFirebase"));
        File csv = new File(FriendsApplication.getInstance().getFilesDir(), "downloads/catalog_free_table.csv");
        assertTrue(new File(csv.getParentFile(), "icons.zip").exists());
        SharedPreferences prefs = FriendsApplication.getInstance().getSharedPreferences("catalog_version2", 0);
        assertEquals(1718035200L, prefs.getLong("hash_zip", 0L));
        assertEquals(1718035201L, prefs.getLong("hash_csv", 0L));

        Files.write(csv.toPath(), "local".getBytes());
        out = App.run("Firebase_LoadGamesCatalogVersion2");
        assertTrue(out, out.contains("OnCatalogLoadedFromFirebase"));
        assertEquals("local", new String(Files.readAllBytes(csv.toPath())));
    }

    @Test
    public void withoutInternetFailsAtOnce() {
        App.start();
        org.robolectric.Shadows.shadowOf(FriendsApplication.getInstance().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        String out = App.run("Firebase_LoadGamesCatalogVersion2");
        assertTrue(out, out.contains("OnCatalogLoadingFailed"));
    }
}
