/*
 * Drives purchases the way the native game calls them, through BigFishNativeBridge statics, with
 * the settings' single unlock product. startGame captures System.out during App.start and keeps
 * the "native <- " lines. after clears NativeGame, runs one bridge call, idles and returns what
 * the native side received, so each assertion sees only that call's effects. The pending_purchases
 * preferences hold purchases the game has not yet handled, and BillingClient.setTestPurchase picks
 * what billing reports as owned; it is reset after each test.
 */
package com.ralverex.bigfishreplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.ralverex.bigfish.BigFishNativeBridge;

import game.NativeGame;
import host.App;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchases as the native game calls them, with the settings' single product (the full-game unlock). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    static final String UNLOCK = "com.example.games.friends.ceunlock";
    private static final List<String> FAILED = List.of("nativeOnPurchaseFailed()");

    /** Starts the app; gives the calls the native stand-in received meanwhile (it prints each one). */
    static List<String> startGame() {
        // System.out is swapped only around App.start and restored in finally, so output still
        // reaches the console even if the start throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            App.start();
        } finally {
            System.setOut(out);
        }
        List<String> calls = new ArrayList<>();
        // Lines without the prefix are other output and are skipped.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("native <- ")) {
                calls.add(line.substring("native <- ".length()));
            }
        }
        return calls;
    }

    static List<String> after(Runnable call) {
        // Clearing first keeps calls from earlier steps out of the result.
        NativeGame.clear();
        call.run();
        App.idle();
        return NativeGame.received();
    }

    private static SharedPreferences pending() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pending_purchases", Context.MODE_PRIVATE);
    }

    @After
    public void nothingOwned() throws Exception {
        BillingClient.setTestPurchase(null);
    }

    @Test
    public void startRestoresSilentlyAndGivesProductTexts() {
        // The start runs a silent restore: nativeIsPurchased, then a failure with no error text,
        // since nothing is owned.
        assertEquals(List.of("nativeIsPurchased()", "nativeOnPurchaseFailed()"), startGame());
        assertEquals("Full Game", BigFishNativeBridge.IAPHandler_GetIAPProperty(UNLOCK, 1));
        assertEquals("Unlock every chapter of the game", BigFishNativeBridge.IAPHandler_GetIAPProperty(UNLOCK, 2));
        // Index 1 is the title, 2 the description and 3 the price; index 4 and unknown products
        // give the empty string.
        assertEquals("$4.99", BigFishNativeBridge.IAPHandler_GetIAPProperty(UNLOCK, 3));
        assertEquals("", BigFishNativeBridge.IAPHandler_GetIAPProperty(UNLOCK, 4));
        assertEquals("", BigFishNativeBridge.IAPHandler_GetIAPProperty("unknown", 1));
    }

    @Test
    public void cancelledBillingSheetFailsThePurchase() {
        App.start();
        // With no test purchase set, the billing sheet counts as cancelled, so all three purchase
        // entry points end in the plain failure.
        assertEquals(FAILED, after(() -> BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(UNLOCK)));
        assertEquals(FAILED, after(() -> BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP(UNLOCK)));
        assertEquals(FAILED, after(BigFishNativeBridge::OnUnlockNowPressed));
    }

    @Test
    public void purchaseWithoutValidSignatureIsRefusedInEveryTestMode() throws Exception {
        App.start();
        BillingClient.setTestPurchase(UNLOCK);
        // Every listed test mode still checks the signature, and the test purchase has no valid
        // one, so each attempt fails validation.
        for (int mode : new int[] {0, 11, 12}) {
            BigFishNativeBridge.Purchase_SetTestMode(mode);
            assertEquals(List.of("nativeOnPurchaseFailed(EVENT_PURCHASE_ERROR_VALIDATION)"),
                    after(() -> BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP(UNLOCK)));
        }
        // A refused purchase is never stored as pending.
        assertTrue(pending().getAll().isEmpty());
        // An owned purchase found by a restore is refused the same way and not taken as "nothing owned".
        assertEquals(List.of("nativeOnPurchaseFailed(EVENT_PURCHASE_ERROR_VALIDATION)"),
                after(() -> BigFishNativeBridge.RestorePurchases(false)));
    }

    @Test
    public void restoreWithNothingOwnedFailsEmpty() {
        App.start();
        // RestorePurchases(false) and the already-purchased button are the restores that report
        // RESTORE_EMPTY when nothing is owned.
        List<String> empty = List.of("nativeIsPurchased()", "nativeOnPurchaseFailed(EVENT_PURCHASE_ERROR_RESTORE_EMPTY)");
        assertEquals(empty, after(() -> BigFishNativeBridge.RestorePurchases(false)));
        assertEquals(empty, after(BigFishNativeBridge::OnAlreadyPurchasedPressed));
        // The full restore is silent (no error text) and runs once per controller.
        assertEquals(List.of("nativeIsPurchased()", "nativeOnPurchaseFailed()"),
                after(() -> BigFishNativeBridge.RestorePurchases(true)));
        assertEquals(List.of(), after(() -> BigFishNativeBridge.RestorePurchases(true)));
    }

    @Test
    public void interruptedPurchaseIsRestoredUntilTheGameHandledIt() {
        // Left pending by an earlier run that stopped before delivering it.
        pending().edit().putString("token-1", UNLOCK + " 1700000000000").commit();
        App.start();
        // Prices being ready does not deliver the interrupted purchase; only the explicit restore
        // call below does.
        assertEquals(List.of(), after(BigFishNativeBridge::InAppPurchaseManager_InitPricesCompleted));
        assertEquals(List.of("nativeIsPurchased()", "nativeOnPurchaseFailed()"),
                after(BigFishNativeBridge::Purchase_RestoreInterruptedPurchases));
        // Once the game has marked token-1 handled, a further restore finds nothing and the native
        // side hears nothing.
        assertEquals(List.of(), after(() -> {
            BigFishNativeBridge.Purchase_HandledInAppFromLuaSide("token-1", "{}");
            BigFishNativeBridge.Purchase_RestoreInterruptedPurchases();
        }));
    }

    @Test
    public void samsungTestModeIsOnlyLogged() {
        App.start();
        // The controller has no Samsung method, so the bridge only logs the call to the console
        // and the game gets no callback.
        assertEquals(List.of(), after(BigFishNativeBridge::Purchase_SamsungSetOperationModeTest));
        assertTrue(NativeGame.console().contains(
                "nativeLogToConsoleOnly(BigFishNativeBridge: IPurchaseController has no method Samsung_SetOperationModeTest)"));
    }
}
