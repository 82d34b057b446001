/*
 * Tests the games catalog and the user data. A v1 load downloads the listed files and fills the
 * flat games and user-data arrays. A v2 load stores hashes in "catalog_version2" preferences and
 * skips the download while they still match; offline it fails at once. The last test checks that
 * field writes merge into the user document and that increments count only once the document
 * exists.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/** The games catalog (v1, v2) and the user data, from stubs/data (database.json, storage/, firestore.json). */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * Downloaded catalog files land in filesDir/downloads.
     */
    static File downloads(String name) {
        return new File(FriendsApplication.getInstance().getFilesDir(), "downloads/" + name);
    }

    @Test
    public void v1DownloadsListedFilesAndReadsTableAndUserData() {
        App.start();
        // Stored before the load, then read back as element 1, next to the game alias at element
        // 0.
        App.run("Firestore_SetUserData [7,3]");
        String out = App.run("Firestore_LoadGamesCatalog");

        assertTrue(out, out.contains("nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)"));
        assertTrue(downloads("icons.zip").exists());
        // game_1 and game_2, each its key and three field/value pairs
        assertEquals(14, BigFishNativeBridge.Firestore_GetGamesDataCount());
        // The elements are flat: 2 games × (1 key + 3 × 2) = 14, and index 0 is game_1's key.
        assertEquals("game_1", BigFishNativeBridge.Firestore_GetGamesDataElement(0));
        assertEquals(BigFishNativeBridge.GetCurrentGameAlias(), BigFishNativeBridge.Firestore_GetUserDataElement(0));
        assertEquals("[7,3]", BigFishNativeBridge.Firestore_GetUserDataElement(1));
        // a second load reads the user data afresh
        App.run("Firestore_LoadGamesCatalog");
        // Still two elements, so the second load replaced the user data instead of appending to
        // it.
        assertEquals(2, BigFishNativeBridge.Firestore_GetUserDataCount());
    }

    @Test
    public void v2DownloadsOnlyWhileHashesDiffer() throws Exception {
        App.start();
        String out = App.run("Firebase_LoadGamesCatalogVersion2");

        assertTrue(out, out.contains("nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)"));
        assertTrue(downloads("icons.zip").exists());
        SharedPreferences prefs = FriendsApplication.getInstance().getSharedPreferences("catalog_version2", 0);
        // The hash is saved only after a successful load; the value comes from the stub storage.
        assertEquals(1718035201L, prefs.getLong("hash_csv", 0L));

        // Overwrites the local table. The remote hash still equals the saved one, so the next load
        // must not download it again, and "local" survives.
        Files.write(downloads("catalog_free_table.csv").toPath(), "local".getBytes());
        out = App.run("Firebase_LoadGamesCatalogVersion2");
        assertTrue(out, out.contains("OnCatalogLoadedFromFirebase"));
        assertEquals("local", new String(Files.readAllBytes(downloads("catalog_free_table.csv").toPath())));
    }

    @Test
    public void withoutInternetFailsAtOnce() {
        App.start();
        App.run("!offline");
        String out = App.run("Firebase_LoadGamesCatalogVersion2");
        assertTrue(out, out.contains("nativeGameAppCallFunction(OnCatalogLoadingFailed)"));
    }

    /**
     * Drains the looper so the read completes; getResult throws if the task failed, and getData is
     * null for a missing document.
     */
    static Map<String, Object> read(DocumentReference doc) {
        Task<DocumentSnapshot> task = doc.get();
        App.idle();
        return task.getResult().getData();
    }

    @Test
    public void userDocumentFieldsAreMergedAndIncrementedOnceItExists() {
        App.start();
        // This first increment runs before the document exists.
        App.run("Firestore_IncUserDocumentNumField launches");
        // The string and boolean setters create the document by merging into it.
        App.run("Firestore_SetUserDocumentStringField name Ann");
        App.run("Firestore_SetUserDocumentBoolField rated true");
        // This second increment finds the document and adds 1.
        App.run("Firestore_IncUserDocumentNumField launches");

        // The path is Android/<device document>/<game alias>/user_document in the "Catalog" app.
        DocumentReference userDocument = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"))
                .collection("Android").document("a1b2c3d4e5f60718")
                .collection(BigFishNativeBridge.GetCurrentGameAlias()).document("user_document");
        Map<String, Object> data = read(userDocument);
        assertEquals("Ann", data.get("name"));
        assertEquals(true, data.get("rated"));
        // the first increment, on the missing document, failed
        assertEquals(1L, data.get("launches"));
    }
}
