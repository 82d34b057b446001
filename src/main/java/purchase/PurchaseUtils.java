package purchase;

/**
 * app.platform.PurchaseUtils under the name PurchaseControllerBase uses.
 */
public abstract class PurchaseUtils extends app.platform.PurchaseUtils {

    public static String getStoreId(PurchaseCallbacks controller) {
        return getTag(controller);
    }
}
