package purchase;

/**
 * app.platform.PurchaseCallbacks under the method names PurchaseControllerBase implements; each name
 * the bridge calls is joined to its counterpart here.
 */
public interface PurchaseCallbacks extends app.platform.PurchaseCallbacks {
    void setSceneIndex(int index);

    void onBuyProduct(String productId);

    void restoreOnStartup();

    void onPricesInited();

    String getStoreId();

    void onUnlockAllPressed();

    void retrieveProducts();

    void onPurchaseProductPressed(String productId);

    void onPurchaseUpdate(String transactionId, String transactionReceipt);

    String getSkuText(String id, int type);

    /** The store connection is up. */
    default void onConnected() {}

    default void setTestMode(int mode) { setSceneIndex(mode); }

    default void handledInAppFromLuaSide(String inventory, String currencyConfig) { onPurchaseUpdate(inventory, currencyConfig); }

    default void restoreInterruptedPurchases() { retrieveProducts(); }

    default String getIAPProperty(String iapId, int index) { return getSkuText(iapId, index); }

    default void onInitPricesCompleted() { onPricesInited(); }

    default void restoreAllPurchases() { restoreOnStartup(); }

    default void purchaseNonConsumable(String productId) { onBuyProduct(productId); }

    default void purchaseConsumable(String productId) { onPurchaseProductPressed(productId); }

    default void unlockNow() { onUnlockAllPressed(); }

    default String getTag() { return getStoreId(); }
}
