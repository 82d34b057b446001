package app.bridge;

import app.platform.PurchaseCallbacks;
import app.platform.PurchaseUtils;

import app.ui.LifecycleHooks;

import android.content.Intent;
import android.os.Bundle;

/**
 * No-op purchase controller that PlatformServices returns when purchases or services are disabled.
 * Every callback does nothing except onStop.
 */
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
        // On stop it hands itself to LifecycleHooks.attachListener.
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
    public void onError(String message) {
    }

    @Override
    public void onFlowChanged(boolean methodAvailable) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onPurchaseDone() {
    }

    @Override
    public void onRestoreDone() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onEvent(String eventType, String appId) {
    }

    @Override
    public String getStringForKey(String key, int selection) {
        // Every key reads as "".
        return "";
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onInitCompleted() {
    }
}
