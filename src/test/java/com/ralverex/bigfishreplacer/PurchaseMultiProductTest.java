/*
 * With multi.product and platform.product.ids set, the product list comes from the native game.
 * The start only reports that the manager is inited, products stay unknown until
 * InAppPurchaseManager_InitPricesCompleted confirms each id, and purchase results come back
 * through nativeIAPHandlerOnPurchaseCallback.
 */
package com.ralverex.bigfishreplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverex.bigfish.BigFishNativeBridge;

import host.App;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchases with the native game's product list (multi-product, platform callbacks). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseMultiProductTest {
    private static final String GEMS = "com.example.games.friends.gems_100";

    @BeforeClass
    public static void settings() {
        App.settings("multi.product", "true", "platform.product.ids", "true");
    }

    @Test
    public void productsLoadAfterPricesAndAConsumablePurchaseIsCancelled() {
        // Only the inited callback is reported at start; no restore callback appears in this mode.
        assertEquals(List.of("nativeIAPHandlerOnInAppPurchaseManagerInited()"), PurchaseFlowTest.startGame());
        // Before prices complete, no product is loaded, so even the title is empty.
        assertEquals("", BigFishNativeBridge.IAPHandler_GetIAPProperty(GEMS, 1));

        // Prices ready: the products load at once, before any purchase.
        List<String> loaded = PurchaseFlowTest.after(BigFishNativeBridge::InAppPurchaseManager_InitPricesCompleted);
        // Each confirmed id gets its own nativeIAPHandlerConfirmId call.
        assertTrue(loaded.contains("nativeIAPHandlerConfirmId(" + GEMS + ")"));
        assertTrue(loaded.contains("nativeIAPHandlerConfirmId(com.example.games.friends.gems_500)"));
        // A price that is not plain ASCII is given as currency and amount.
        assertEquals("EUR 3.99", BigFishNativeBridge.IAPHandler_GetIAPProperty("com.example.games.friends.gems_500", 3));

        // The first purchase opens the billing sheet, which is cancelled: the store names no purchase,
        // so the failure carries no product id.
        assertEquals(List.of("nativeIAPHandlerOnPurchaseCallback(, false, , )"),
                PurchaseFlowTest.after(() -> BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(GEMS)));
    }
}
