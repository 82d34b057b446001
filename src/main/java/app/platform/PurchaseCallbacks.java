/*
 * Purchase controller contract: the store calls the bridge makes, plus the activity lifecycle
 * inherited from ActivityListener, whose methods all default to doing nothing.
 */
package app.platform;

import app.ui.ActivityListener;

/**
 * The one purchase controller interface: what the bridge calls, the game activity's lifecycle
 * (forwarded by PlatformBase) and a tag naming the controller.
 */
public interface PurchaseCallbacks extends ActivityListener {
    void setTestMode(int mode);

    void handledInAppFromLuaSide(String inventory, String currencyConfig);

    void restoreInterruptedPurchases();

    String getIAPProperty(String iapId, int index);

    void onInitPricesCompleted();

    void restoreAllPurchases();

    /**
     * PurchaseHelper calls this with false to query owned purchases again while pending ones
     * remain.
     */
    void restorePurchases(boolean isNewRestoreButton);

    void purchaseNonConsumable(String productId);

    void purchaseConsumable(String productId);

    void unlockNow();

    String getTag();
}
