/*
 * Implements the purchase callbacks as a controller that does nothing, and PlatformServices
 * returns it when purchases or services are disabled. Purchase, restore, unlock and test-mode
 * calls, and all lifecycle callbacks except onStop, do nothing. getIAPProperty answers an empty
 * string, and getTag delegates to PurchaseUtils.
 */
package app.bridge;

import app.platform.PurchaseCallbacks;
import app.platform.PurchaseUtils;

import app.ui.LifecycleHooks;

import android.content.Intent;
import android.os.Bundle;

public class EmptyLifecycleListener implements PurchaseCallbacks {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // onStop is the only lifecycle callback with an effect: each stop passes this same
        // instance to LifecycleHooks.attachListener.
        PurchaseCallbacks controller = this;
        LifecycleHooks.attachListener(controller);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getTag() {
        return PurchaseUtils.getTag(this);
    }

    @Override
    public void purchaseNonConsumable(String message) {
    }

    @Override
    public void restorePurchases(boolean methodAvailable) {
    }

    @Override
    public void purchaseConsumable(String message) {
    }

    @Override
    public void unlockNow() {
    }

    @Override
    public void restoreAllPurchases() {
    }

    @Override
    public void restoreInterruptedPurchases() {
    }

    @Override
    public void handledInAppFromLuaSide(String eventType, String appId) {
    }

    @Override
    public String getIAPProperty(String key, int selection) {
        // Every key and selection gets the same empty string, never null, so no property ever has
        // a value.
        return "";
    }

    @Override
    public void setTestMode(int status) {
    }

    @Override
    public void onInitPricesCompleted() {
    }
}
