/*
 * Keeps pending purchases keyed by purchase token until the game reports them handled. init must
 * run first, because every other method uses the preferences it opens.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.FriendsApplication;

import logging.Logger2;

import app.platform.PurchaseCallbacks;

import java.util.Date;

/**
 * Store of pending purchases: verified by the controller, not yet acknowledged or consumed and
 * delivered. Kept in SharedPreferences (purchase token -> "sku purchaseTimeMillis") so an
 * interrupted purchase survives a restart.
 */
public class PurchaseHelper {
    private final Logger2 log = Logger2.getLogger("PurchaseHelper");

    private final PurchaseCallbacks owner;
    /**
     * Null until init is called. add, remove and retrieveProducts throw NullPointerException
     * before then.
     */
    private SharedPreferences pending;

    public PurchaseHelper(PurchaseCallbacks owner) {
        this.owner = owner;
    }

    public void init() {
        pending = FriendsApplication.getAppContext().getSharedPreferences("pending_purchases", Context.MODE_PRIVATE);
        log.info("Pending purchases: " + pending.getAll().size());
    }

    public void addPendingPurchase(String purchaseToken, String sku, Date purchaseTime) {
        // apply writes asynchronously, and a second add with the same token replaces that entry.
        // For example, sku "gems" bought at time 12345 ms is stored as "gems 12345".
        pending.edit().putString(purchaseToken, sku + " " + purchaseTime.getTime()).apply();
    }

    public void removePendingPurchase(String purchaseToken) {
        pending.edit().remove(purchaseToken).apply();
    }

    /**
     * Interrupted purchases are still owned in the store: when any is pending, the owned purchases
     * are queried again and go through the purchase flow.
     */
    public void retrieveProducts() {
        log.info("RestoreInterruptedPurchases: " + pending.getAll().size());
        // Asks the owner to restore only when at least one entry remains, and passes false to
        // restorePurchases.
        if (!pending.getAll().isEmpty()) {
            owner.restorePurchases(false);
        }
    }

    /** The game has handled the in-app with this transaction id: it is no longer pending. */
    public void onPurchaseUpdate(String transactionId, String transactionReceipt) {
        log.info("HandledInAppFromLuaSide: " + transactionId);
        // The transaction id is used as the token key that addPendingPurchase wrote. Removing an
        // id that is not stored changes nothing.
        removePendingPurchase(transactionId);
    }
}
