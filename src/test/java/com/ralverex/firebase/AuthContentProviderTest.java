/*
 * Drives FriendlyContentProvider through the ContentResolver and tests the restore of a uid held
 * by another game of the publisher. installSibling gives this app and a fake sibling package the
 * same signature and registers SiblingProvider under the sibling's authority. SiblingProvider
 * answers every query with the uid kept in the static siblingUid. After authenticating on start,
 * the game must report a user, use the sibling's uid and store it in its own provider, which
 * ownName reads back.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.firebase.auth.FriendlyContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import game.NativeGame;
import host.App;

/** FriendlyContentProvider through a content resolver, and the restore of a uid another game of the publisher holds. */
@RunWith(RobolectricTestRunner.class)
public class AuthContentProviderTest {
    /**
     * Read by SiblingProvider.query each time it runs, so installSibling must set it before the
     * app queries the sibling.
     */
    private static String siblingUid;

    /** The provider of another game of the same publisher, holding its signed-in uid. */
    public static class SiblingProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"id", "name"});
            cursor.addRow(new Object[]{1, siblingUid});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Installs another game of the publisher, signed like this one, whose provider holds the uid.
     * Also a calls-file line: !call com.ralverex.firebase.AuthContentProviderTest.installSibling pkg uid
     */
    public static void installSibling(String packageName, String uid) {
        siblingUid = uid;
        // One Signature object is set on both packages, so their signatures are equal.
        Signature signer = new Signature("0123abcd");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{signer};
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = packageName;
        sibling.signatures = new Signature[]{signer};
        ProviderInfo provider = new ProviderInfo();
        // The authority is the package name plus ".FriendlyContentProvider", the same suffix as
        // this app's own provider.
        provider.authority = packageName + ".FriendlyContentProvider";
        provider.packageName = packageName;
        sibling.providers = new ProviderInfo[]{provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sibling);
        // Ties SiblingProvider to that authority, so resolver queries for the sibling reach it.
        Robolectric.setupContentProvider(SiblingProvider.class, provider.authority);
    }

    /**
     * Queries this app's provider at GetAuthorityUri and returns column 1, the name, of the first
     * row, or null when there is no row; try-with-resources closes the cursor.
     */
    private static String ownName() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FriendlyContentProvider.GetAuthorityUri(RuntimeEnvironment.getApplication()), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(1) : null;
        }
    }

    @Test
    public void insertThenQueryKeepsOneRow() {
        App.start();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri users = Uri.parse("content://com.example.games.friends.FriendlyContentProvider/users");
        ContentValues values = new ContentValues();
        values.put("name", "first-uid");
        // The first insert answers with the users URI plus "/1".
        assertEquals(Uri.withAppendedPath(users, "1"), resolver.insert(users, values));
        values.put("name", "second-uid");
        resolver.insert(users, values);
        try (Cursor c = resolver.query(users, null, null, null, null)) {
            // The second insert replaced the first row instead of adding one, so ownName sees
            // "second-uid".
            assertEquals(1, c.getCount());
        }
        assertEquals("second-uid", ownName());
    }

    @Test
    public void startRestoresTheUidOfAnotherGame() {
        installSibling("com.ffsvideogames.puzzlef2p", "sibling-uid");
        AuthTests.start();
        BigFishNativeBridge.Firebase_AuthenticateUser();
        App.idle();
        // Value 1 here, while AuthStartTest expects 0 when no user is found.
        assertTrue(NativeGame.received().contains("nativeGameAppCallFunctionWithString(g_AuthenticateUserCallback, 1)"));
        assertEquals("sibling-uid", AuthTests.uid());
        // The sibling's uid is also written to this app's provider.
        assertEquals("sibling-uid", ownName());
    }
}
