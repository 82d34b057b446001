/*
 * Tests the wallet calls against the signed-in user's document. signIn starts the game, logs in by
 * mail and returns the uid. The tests cover reading the stored wallet into the game, a repeated
 * login that still leaves one wallet listener, and an update that replaces gems while adding to
 * the purchase and spending totals.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;

import com.google.firebase.firestore.SetOptions;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.NativeGame;
import host.App;

/** Firestore_GetDBWalletValue and Firestore_UpdateDBWalletValue on the signed-in user's document. */
@RunWith(RobolectricTestRunner.class)
public class AuthWalletTest {
    private static String signIn() {
        AuthTests.start();
        BigFishNativeBridge.Firebase_AuthenticateViaMail("wallet@example.com", "secret1");
        App.idle();
        return AuthTests.uid();
    }

    @Test
    public void walletInTheDatabaseReachesTheGame() {
        String uid = signIn();
        // Merge adds gems without dropping the fields the login wrote.
        AuthTests.user(uid).set(Map.of("gems", 300), SetOptions.merge());
        App.idle();
        NativeGame.clear();
        // The answer must be exactly the wallet value followed by g_proceedPurchasingHelp.
        BigFishNativeBridge.Firestore_GetDBWalletValue(false);
        App.idle();
        assertEquals(List.of("nativeGameAppSetWalletValue(300)", "nativeGameAppCallFunction(g_proceedPurchasingHelp)"),
                NativeGame.received());
    }

    @Test
    public void aSecondLoginKeepsOneWalletListener() {
        String uid = signIn();
        BigFishNativeBridge.Firebase_AuthenticateViaMail("wallet@example.com", "secret1");
        App.idle();
        NativeGame.clear();
        AuthTests.user(uid).set(Map.of("gems", 300), SetOptions.merge());
        App.idle();
        // One pair of calls only; a second listener from the repeated login would produce each
        // call twice.
        assertEquals(List.of("nativeGameAppSetWalletValue(300)", "nativeGameAppCallFunction(g_UpdateWalletCounter)"),
                NativeGame.received());
    }

    @Test
    public void updateSetsGemsAndAddsToTheTotals() {
        String uid = signIn();
        // As the assertions read them, the arguments are gems, purchased and spent: gems is
        // replaced (250, then 240), while the totals add up to 10 + 5 = 15 and 20 + 15 = 35.
        BigFishNativeBridge.Firestore_UpdateDBWalletValue(250, 10, 20);
        App.idle();
        BigFishNativeBridge.Firestore_UpdateDBWalletValue(240, 5, 15);
        App.idle();
        Map<String, Object> data = AuthTests.userData(uid);
        assertEquals(240L, data.get("gems"));
        assertEquals(15L, data.get("purchasedAll"));
        assertEquals(35L, data.get("spentAll"));
    }
}
