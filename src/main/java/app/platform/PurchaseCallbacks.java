package app.platform;

import app.ui.ActivityListener;

import platform.IPurchaseController;

/**
 * The one purchase controller interface: what the bridge calls, the game activity's lifecycle
 * (forwarded by PlatformBase) and a tag naming the controller.
 */
public interface PurchaseCallbacks extends IPurchaseController, ActivityListener {
    String getTag();
}
