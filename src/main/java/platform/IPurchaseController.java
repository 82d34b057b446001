package platform;

/**
 * The purchase controller as the native bridge calls it (PlatformManager.getInstance().getPurchaseController()).
 */
public interface IPurchaseController {
    void setTestMode(int mode);

    void handledInAppFromLuaSide(String inventory, String currencyConfig);

    void restoreInterruptedPurchases();

    String getIAPProperty(String iapId, int index);

    void onInitPricesCompleted();

    void restoreAllPurchases();

    void restorePurchases(boolean isNewRestoreButton);

    void purchaseNonConsumable(String productId);

    void purchaseConsumable(String productId);

    void unlockNow();
}
