/*
 * Tests Firebase_AuthenticateUser when the game starts. With no saved user the game gets exactly
 * three calls in a fixed order. With a user id cached in shared preferences, an account document
 * is created from the local wallet plus the bonus. A listener then passes every later change of
 * gems to the game.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.NativeGame;
import host.App;

/** Firebase_AuthenticateUser on start, without and with a saved user (stubs/data/firestore.json: start 100, bonus 50). */
@RunWith(RobolectricTestRunner.class)
public class AuthStartTest {
    @Test
    public void withoutUserGivesStartWalletAndBonus() {
        AuthTests.start();
        BigFishNativeBridge.Firebase_AuthenticateUser();
        App.idle();
        // Exact list, so order counts: callback 0, then wallet 100, then bonus 50.
        assertEquals(List.of("nativeGameAppCallFunctionWithString(g_AuthenticateUserCallback, 0)",
                "nativeGameAppCallFunctionWithString(GetWalletValue, 100)",
                "nativeGameAppCallFunctionWithString(g_setRegistrationBonus, 50)"), NativeGame.received());
    }

    @Test
    public void savedUserGetsWalletMergedAndHearsGemChanges() {
        // The cached id and provider are committed before Firebase_AuthenticateUser, so the start
        // sees a saved user.
        AuthTests.start().getSharedPreferences("AuthUserInfo_class", 0).edit()
                .putString("_cachedUserId", "saved-uid").putString("_provider", "mail").commit();
        // Local wallet 30; plus the bonus of 50 gives the 80 checked below.
        BigFishNativeBridge.nativeGameAppSetWalletValue(30);
        BigFishNativeBridge.Firebase_AuthenticateUser();
        App.idle();
        // A new account: the local wallet plus the registration bonus.
        assertEquals(80L, AuthTests.userData("saved-uid").get("gems"));
        List<String> got = NativeGame.received();
        assertTrue(got.toString(), got.contains("nativeGameAppCallFunctionWithString(g_AuthenticateUserCallback, 1)"));
        assertTrue(got.toString(), got.contains("nativeGameAppSetWalletValue(80)"));
        assertTrue(got.contains("nativeGameAppCallFunction(g_UpdateWalletCounter)"));

        NativeGame.clear();
        // A change written directly to Firestore must reach the game after App.idle: the wallet
        // first, then the counter refresh.
        AuthTests.user("saved-uid").update("gems", 777L);
        App.idle();
        assertEquals(List.of("nativeGameAppSetWalletValue(777)", "nativeGameAppCallFunction(g_UpdateWalletCounter)"),
                NativeGame.received());
    }
}
