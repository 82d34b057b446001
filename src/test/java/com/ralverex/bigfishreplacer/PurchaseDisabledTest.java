/*
 * Sets purchase.disabled before the class runs. Starting the game then reaches no native purchase
 * call, the unlock product has no title, and a non-consumable purchase brings no callback; the
 * test reuses PurchaseFlowTest's startGame and after helpers.
 */
package com.ralverex.bigfishreplacer;

import static org.junit.Assert.assertEquals;

import com.ralverex.bigfish.BigFishNativeBridge;

import host.App;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With purchases disabled in the settings the controller does nothing: the game hears no purchase callback. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDisabledTest {
    @BeforeClass
    public static void settings() {
        App.settings("purchase.disabled", "true");
    }

    @Test
    public void noStoreIsAsked() {
        assertEquals(List.of(), PurchaseFlowTest.startGame());
        // Property 1 is the product title, empty here because no product was loaded.
        assertEquals("", BigFishNativeBridge.IAPHandler_GetIAPProperty(PurchaseFlowTest.UNLOCK, 1));
        assertEquals(List.of(), PurchaseFlowTest.after(
                () -> BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP(PurchaseFlowTest.UNLOCK)));
    }
}
