/*
 * Points the storage at a directory that holds only the archive, so the final table download of a
 * v2 load fails. The game must get OnCatalogLoadingFailed, never the success call, and no hash may
 * be saved.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralverex.FriendsApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/** A v2 catalog load whose last request, the table download, fails: the storage holds only the archive. */
@RunWith(RobolectricTestRunner.class)
public class CatalogFailedDownloadTest {
    @BeforeClass
    public static void storageWithoutTable() {
        // Set in @BeforeClass, before App.start, so the storage reads from this directory.
        System.setProperty("firebase.storage", "stubs/data/catalog-failing-storage");
    }

    @Test
    public void failedLastDownloadIsReportedAndSavesNoHashes() {
        App.start();
        String out = App.run("Firebase_LoadGamesCatalogVersion2");

        assertTrue(out, out.contains("nativeGameAppCallFunction(OnCatalogLoadingFailed)"));
        assertFalse(out, out.contains("OnCatalogLoadedFromFirebase"));
        // 0 is the getLong default, so hash_zip was never written even though the archive was
        // downloaded.
        assertEquals(0L, FriendsApplication.getInstance().getSharedPreferences("catalog_version2", 0).getLong("hash_zip", 0L));
    }
}
