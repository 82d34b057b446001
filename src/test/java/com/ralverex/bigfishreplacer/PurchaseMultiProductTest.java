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
        assertEquals(List.of("nativeIAPHandlerOnInAppPurchaseManagerInited()"), PurchaseFlowTest.startGame());
        assertEquals("", BigFishNativeBridge.IAPHandler_GetIAPProperty(GEMS, 1));

        BigFishNativeBridge.InAppPurchaseManager_InitPricesCompleted();
        // The first purchase finds no product details yet: it fails and loads them.
        List<String> first = PurchaseFlowTest.after(() -> BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(GEMS));
        assertTrue(first.contains("nativeIAPHandlerOnPurchaseCallback(" + GEMS + ", false, EVENT_PURCHASE_ERROR_OTHER, )"));
        assertTrue(first.contains("nativeIAPHandlerConfirmId(com.example.games.friends.gems_500)"));
        // A price that is not plain ASCII is given as currency and amount.
        assertEquals("EUR 3.99", BigFishNativeBridge.IAPHandler_GetIAPProperty("com.example.games.friends.gems_500", 3));

        // Cancelled: the store names no purchase, so the failure carries no product id.
        assertEquals(List.of("nativeIAPHandlerOnPurchaseCallback(, false, , )"),
                PurchaseFlowTest.after(() -> BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(GEMS)));
    }
}
