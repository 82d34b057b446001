/*
 * Base of the store-specific platform layer. onCreate asks the subclass for its purchase
 * controller, and every later lifecycle call and activity result is passed straight to that
 * controller. The constructor records itself as the static instance, so getInstance returns the
 * most recently constructed object.
 */
package app.platform;

import app.ui.ActivityListener;
import app.ui.RateDialogHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The platform layer of the game activity: creates the store's purchase controller when the
 * activity is created and passes the activity's lifecycle on to it. The last one created is the
 * process's instance.
 */
public abstract class PlatformBase implements ActivityListener {
    /**
     * Replaced by every constructor call and never cleared.
     */
    private static PlatformBase instance;

    protected final Activity activity;
    private PurchaseCallbacks purchaseController;

    public PlatformBase(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    public static PlatformBase getInstance() {
        return instance;
    }

    protected abstract PurchaseCallbacks createPurchaseController();

    public abstract RateDialogHelper getPlatformHelper();

    public PurchaseCallbacks getPurchaseController() {
        return purchaseController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controller exists only from this point on. Before onCreate, getPurchaseController
        // returns null and the forwarding methods throw NullPointerException.
        purchaseController = createPurchaseController();
        purchaseController.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        purchaseController.onStart();
    }

    @Override
    public void onResume() {
        purchaseController.onResume();
    }

    @Override
    public void onPause() {
        purchaseController.onPause();
    }

    @Override
    public void onStop() {
        purchaseController.onStop();
    }

    @Override
    public void onDestroy() {
        purchaseController.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchaseController.onActivityResult(requestCode, resultCode, data);
    }
}
