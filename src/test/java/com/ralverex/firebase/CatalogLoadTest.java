package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.MiscHelper;
import host.App;

/** The games catalog (v1 and v2) from the stand-ins' data: stubs/data/database.json and the storage files. */
@RunWith(RobolectricTestRunner.class)
public class CatalogLoadTest {
    static Path storage;

    /** Storage holds the v2 archive but no csv table, so the v2 csv download is the request that fails. */
    @BeforeClass
    public static void storageWithoutV2Table() throws Exception {
        storage = Files.createTempDirectory("catalog-storage");
        Path zip = storage.resolve("CatalogVersion2/zipfiles/android.zip");
        Files.createDirectories(zip.getParent());
        Files.copy(Paths.get("stubs/data/storage/CatalogVersion2/zipfiles/android.zip"), zip);
        Files.createDirectories(storage.resolve("Android"));
        Files.copy(Paths.get("stubs/data/storage/Android/icons.zip"), storage.resolve("Android/icons.zip"));
        System.setProperty("firebase.storage", storage.toString());
    }

    /** Starts the game with this device's user data (all games) already in the "Catalog" Firestore. */
    static void start() {
        CatalogVersion2Test.startOnDevice();
        FirestoreCatalog.initFirebaseApp();
        String androidId = MiscHelper.getAndroidId(FriendsApplication.getInstance());
        FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog")).collection("Android").document(androidId)
                .set(Collections.singletonMap(BigFishNativeBridge.GetCurrentGameAlias(), "{\"level\":3}"), SetOptions.merge());
        App.idle();
    }

    static File downloads() {
        return new File(FriendsApplication.getInstance().getFilesDir(), "downloads");
    }

    @Test
    public void v1ListsDownloadsAndReadsTableAndDocument() throws Exception {
        start();
        String out = App.run("Firestore_LoadGamesCatalog");

        assertTrue(out, out.contains("OnCatalogLoadedFromFirebase"));
        assertEquals(Files.size(storage.resolve("Android/icons.zip")), new File(downloads(), "icons.zip").length());
        // game_1 and game_2, each its key and three field/value pairs
        assertEquals(14, BigFishNativeBridge.Firestore_GetGamesDataCount());
        assertEquals("game_1", BigFishNativeBridge.Firestore_GetGamesDataElement(0));
        int count = BigFishNativeBridge.Firestore_GetUserDataCount();
        assertEquals("{\"level\":3}", BigFishNativeBridge.Firestore_GetUserDataElement(count - 1));
    }

    /** A failing last request (the csv download) ends the load as failed and saves no new hashes. */
    @Test
    public void v2FailedLastDownloadIsReportedAndKeepsOldHashes() {
        start();
        String out = App.run("Firebase_LoadGamesCatalogVersion2");

        assertTrue(out, out.contains("OnCatalogLoadingFailed"));
        assertFalse(out, out.contains("OnCatalogLoadedFromFirebase"));
        assertTrue(new File(downloads(), "icons.zip").exists());
        SharedPreferences prefs = FriendsApplication.getInstance().getSharedPreferences("catalog_version2", 0);
        assertEquals(0L, prefs.getLong("hash_zip", 0L));
        assertEquals(2, BigFishNativeBridge.Firestore_GetUserDataCount());
    }
}
