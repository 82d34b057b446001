/*
 * Covers Firebase_AuthenticateViaMail: a new address registers, and the same address later logs in
 * again. mail clears the recorded native calls, calls the bridge, drains the looper with App.idle
 * and returns only the calls that this login caused. Wrong passwords and malformed addresses must
 * each produce a single error call with its code.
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

/** Firebase_AuthenticateViaMail against the Auth stand-in: registration, login again, the error codes the game gets. */
@RunWith(RobolectricTestRunner.class)
public class AuthMailTest {
    /**
     * Clearing first is what keeps each result to one login's calls, so exact-list assertions can
     * be used.
     */
    private static List<String> mail(String mail, String password) {
        NativeGame.clear();
        BigFishNativeBridge.Firebase_AuthenticateViaMail(mail, password);
        App.idle();
        return NativeGame.received();
    }

    @Test
    public void newAddressRegistersThenLogsInAgain() {
        AuthTests.start();
        BigFishNativeBridge.nativeGameAppSetWalletValue(20);
        List<String> got = mail("player@example.com", "secret1");
        assertTrue(got.toString(), got.contains("nativeGameAppCallFunctionWithString(g_LoginCallback, is_first_registration)"));
        // Wallet 20 plus the registration bonus of 50 gives 70, pushed to the game, stored as gems
        // and logged once as an earn event.
        assertTrue(got.contains("nativeGameAppSetWalletValue(70)"));
        assertEquals(List.of("{from=LOGGED, value=50, virtual_currency_name=RUBIES}"), AuthTests.analytics("earn_virtual_currency"));
        String uid = AuthTests.uid();
        assertEquals(70L, AuthTests.userData(uid).get("gems"));

        got = mail("player@example.com", "secret1");
        assertTrue(got.toString(), got.contains("nativeGameAppCallFunction(g_LoginCallback)"));
        assertEquals(uid, AuthTests.uid());
        // The game's wallet (70 since the first login) is merged into the account again; no second bonus.
        assertEquals(140L, AuthTests.userData(uid).get("gems"));
        // Still one earn event after the second login, so the bonus is granted only at
        // registration.
        assertEquals(1, AuthTests.analytics("earn_virtual_currency").size());
    }

    @Test
    public void wrongPasswordAndMalformedAddressGiveTheirCodes() {
        AuthTests.start();
        // Registers the address first, so the next call meets a known account with the wrong
        // password.
        mail("known@example.com", "secret1");
        // Each failure must be the only call: code 17009 for the wrong password and 17008 for the
        // malformed address.
        assertEquals(List.of("nativeGameAppCallFunctionWithString(g_LoginErrorWithCode, 17009)"), mail("known@example.com", "wrong-pass"));
        assertEquals(List.of("nativeGameAppCallFunctionWithString(g_LoginErrorWithCode, 17008)"), mail("not-an-address", "secret1"));
    }
}
