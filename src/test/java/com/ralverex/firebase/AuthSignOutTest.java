/*
 * Follows the device id and the uid through sign-in and sign-out. GetDeviceUDID must equal the
 * Android id, and the uid is "None" before a mail login. Signing out notifies the game and resets
 * the uid. It also marks the user document deleted, so the same address can no longer log in.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.NativeGame;
import host.App;

/** Firebase_GetUsersUID, GetDeviceUDID and Firebase_SignOutCurrentUser. */
@RunWith(RobolectricTestRunner.class)
public class AuthSignOutTest {
    @Test
    public void uidBeforeAndAfterSignInAndSignOut() {
        // AuthTests.start returns the activity, whose resolver is used to read ANDROID_ID.
        String androidId = Settings.Secure.getString(AuthTests.start().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId, BigFishNativeBridge.GetDeviceUDID());
        assertEquals("None", AuthTests.uid());

        BigFishNativeBridge.Firebase_AuthenticateViaMail("leaver@example.com", "secret1");
        App.idle();
        String uid = AuthTests.uid();
        assertNotEquals("None", uid);

        // Cleared so the next assertion sees only the calls caused by signing out.
        NativeGame.clear();
        BigFishNativeBridge.Firebase_SignOutCurrentUser();
        App.idle();
        assertTrue(NativeGame.received().toString(), NativeGame.received().contains("nativeGameAppCallFunction(g_signOutCurrentUser)"));
        assertEquals("None", AuthTests.uid());
        // Signing out from the game marks the account deleted: it cannot log in again.
        assertNotNull(AuthTests.userData(uid).get("deleted"));
        NativeGame.clear();
        BigFishNativeBridge.Firebase_AuthenticateViaMail("leaver@example.com", "secret1");
        App.idle();
        // Logging in again to the deleted account gives error code -1, and the uid stays "None".
        assertTrue(NativeGame.received().toString(), NativeGame.received().contains("nativeGameAppCallFunctionWithString(g_LoginErrorWithCode, -1)"));
        assertEquals("None", AuthTests.uid());
    }
}
