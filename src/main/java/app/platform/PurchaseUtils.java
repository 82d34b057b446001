/*
 * Derives a controller's tag from the simple name of its runtime class, without the package.
 */
package app.platform;

public abstract class PurchaseUtils {

    /** The controller's class name, e.g. "PurchaseController" or "EmptyLifecycleListener". */
    public static String getTag(PurchaseCallbacks controller) {
        return controller.getClass().getSimpleName();
    }
}
