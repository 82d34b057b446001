/*
 * Runs in-app purchases through Google Play Billing. onCreate builds the client and connects; a
 * successful setup requests SKU details, which are cached in skuDetailsMap and then resume any
 * waiting restore or purchase according to purchaseState. Purchases arrive from onPurchasesUpdated
 * or from the restore query, and each one passes through handlePurchase's checks before it is
 * acknowledged or consumed. An OK result clears its pending record and ends in onPurchaseFinished,
 * which reports revenue and tells the base class. Every failure goes to failPurchase;
 * purchaseState, sceneIndex and purchaseHelper come from the base class.
 */
package com.ralverex.bigfishreplacer;

import app.bridge.PlatformServices;

import android.os.Bundle;

import app.ui.AnalyticsTracker;

import app.util.CollectionQuery;
import app.util.PurchaseSignatureVerifier;
import app.util.StringHelper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import logging.Logger2;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PurchaseController extends PurchaseControllerBase implements BillingClientStateListener, PurchasesUpdatedListener {
    private BillingClient billingClient;
    /**
     * SKU to SkuDetails, filled only by onSkuDetailsResult and read when checking, launching,
     * pricing and describing a purchase; once it is non-empty, multi-product mode stops requesting
     * products again.
     */
    private final HashMap skuDetailsMap = new HashMap<String, SkuDetails>();
    private final Logger2 logger = Logger2.getLogger("PurchaseController");

    private double getPriceValue(SkuDetails skuDetails) {
        // Converts Play's micro units to a decimal price, e.g. 1990000 micros gives 1.99.
        return skuDetails.getPriceAmountMicros() * 1.0 / 1000000;
    }

    private String getPurchaseSku(Purchase purchase) {
        // Only the first SKU of a purchase is used throughout this class.
        return purchase.getSkus().get(0);
    }

    /**
     * The checks run in order (product id, state, signature), and each failure calls failPurchase
     * and returns before any pending record is stored.
     */
    private void handlePurchase(Purchase purchase, int responseCode, boolean isRestored) {
        final String sku = getPurchaseSku(purchase);

        // In single-product mode, any SKU other than getProductId() is rejected.
        if (!FriendsApplication.isMultiProductMode() && (!sku.equals(getProductId()))) {
            failPurchase("$Wrong purchase", 0, "HandlePurchase", sku);
            return;
        }

        // Pending and every other non-PURCHASED state both fail; only PENDING also logs a warning.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                logger.warn("HandlePurchase PENDING");
            }
            failPurchase("Purchase is pending", 0, "", sku);
            return;
        }

        String key = FriendsApplication.getInstance().getLicenseKey();
        if (!PurchaseSignatureVerifier.verifyPurchase(purchase, key)) {
            failPurchase("EVENT_PURCHASE_ERROR_VALIDATION", 0, "", sku);
            return;
        }

        // Recorded as pending before acknowledging or consuming. It is removed after an OK result,
        // or at once for a purchase that is already acknowledged.
        purchaseHelper.addPendingPurchase(purchase.getPurchaseToken(), sku, new Date(purchase.getPurchaseTime()));

        logger.info(String.format("HandlePurchase begin: %s, isRestored = %s", sku, isRestored ? "1" : "0"));

        // With sceneIndex 11, handling stops once the pending record is stored, and nothing is
        // acknowledged or consumed.
        if (sceneIndex == 11) {
            return;
        }

        startPurchaseWithCallback(purchase.getPurchaseToken(), sku, responseCode, isRestored, purchase);
    }

    /**
     * Acknowledging and consuming both report through the same listener into handleConsumeResult;
     * consuming is chosen only in multi-product mode for consumable ids.
     */
    private void startPurchaseWithCallback(final String purchaseToken, final String sku,
                                           final int responseCode, final boolean isRestored, final Purchase purchase) {

        final CollectionQuery.BiConsumer handleResultListener =
                (result, message) -> handleConsumeResult(purchaseToken, sku, responseCode, isRestored, (BillingResult) result, (String) message);

        Runnable acknowledgePurchaseRunnable = () -> acknowledgePurchase(purchase, purchaseToken,
                handleResultListener, sku, responseCode, isRestored);

        Runnable consumePurchaseRunnable = () -> consumePurchase(purchaseToken, handleResultListener);

        if (FriendsApplication.isMultiProductMode()) {
            if (BigFishNativeBridge.isIapIdConsumable(sku)) {
                consumePurchaseRunnable.run();
            } else {
                acknowledgePurchaseRunnable.run();
            }
        } else {
            acknowledgePurchaseRunnable.run();
        }
    }

    private void startConnection() {
        // Does nothing if already connected; otherwise it marks the flow active and connects, and
        // the result arrives in onBillingSetupFinished.
        if (billingClient.isReady()) {
            return;
        }
        onPurchaseFlowChanged(true);
        logger.info("StartConnectionToServer");
        billingClient.startConnection(this);
    }

    /**
     * Returns early when the client is not ready, when the id list is empty, or in multi-product
     * mode before prices are initialized or once details are cached.
     */
    private void requestProducts() {
        logger.info("StartRequestProducts begin");
        if (!billingClient.isReady()) {
            logger.info("StartRequestProducts _billingClient.isReady() == false. Return.");
            return;
        }

        if (FriendsApplication.isMultiProductMode()) {
            if (!pricesInited) {
                logger.info("StartRequestProducts _isInitPricesCompleted == false. Return.");
                return;
            }
            if (!skuDetailsMap.isEmpty()) {
                logger.info("StartRequestProducts _skuDetails.isEmpty() == false. Return.");
                return;
            }
        }

        final List skuList = getProductIds();
        if (skuList.isEmpty()) {
            logger.info("StartRequestProducts skuList.isEmpty() == true. Return.");
            return;
        }

        onPurchaseFlowChanged(true);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // The details arrive asynchronously in onSkuDetailsResult.
        billingClient.querySkuDetailsAsync(params.build(),
                (result, list) -> onSkuDetailsResult(result, list));
    }

    private void handleConsumeResult(final String purchaseToken,
                                     final String sku,
                                     final int responseCode,
                                     final boolean isRestored,
                                     BillingResult billingResult,
                                     String message) {
        // On OK, the pending record is removed and afterFulfillPurchase runs unless sceneIndex is
        // 12; any other code fails with the message supplied by the caller.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchaseHelper.removePendingPurchase(purchaseToken);

            if (sceneIndex == 12) {
                return;
            }

            afterFulfillPurchase(purchaseToken, sku, responseCode, isRestored);
        } else {
            failPurchase(message, billingResult.getResponseCode(), "", sku);
        }
    }

    /**
     * Every acknowledge result is passed on, OK included; handleConsumeResult uses the message
     * only when the code is not OK.
     */
    private static void reportAcknowledgeError(CollectionQuery.BiConsumer handleResultListener, BillingResult billingResult) {
        handleResultListener.accept(billingResult, "$Error while acknowledging purchase");
    }

    private void acknowledgePurchase(Purchase purchase,
                                     final String purchaseToken,
                                     final CollectionQuery.BiConsumer handleResultListener,
                                     final String sku,
                                     final int responseCode,
                                     final boolean isRestored) {
        // An already acknowledged purchase skips the server call and goes straight to
        // onPurchaseFinished, so the base afterFulfillPurchase and the sceneIndex 12 check do not
        // apply on this path.
        if (!purchase.isAcknowledged()) {
            final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) -> reportAcknowledgeError(handleResultListener, billingResult));
        } else {
            purchaseHelper.removePendingPurchase(purchaseToken);
            onPurchaseFinished(purchaseToken, sku, responseCode, isRestored);
        }
    }

    /**
     * Passes the consume result on with the consume-specific message, whatever its code.
     */
    private static void reportConsumeError(final CollectionQuery.BiConsumer handleResultListener, BillingResult billingResult, final String purchaseToken) {
        handleResultListener.accept(billingResult, "$Error while consuming purchase");
    }

    private void consumePurchase(final String purchaseToken, final CollectionQuery.BiConsumer handleResultListener) {
        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.consumeAsync(consumeParams,
                (result, token) -> reportConsumeError(handleResultListener, result, token));
    }

    private void onQueryPurchasesResult(BillingResult billingResult, List purchasesList) {
        // isActive becomes true only once a purchase has been handed to handlePurchase.
        boolean isActive = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchasesList != null) {

            logger.info("QueryPurchases. OK. purchasesList.size() = " + purchasesList.size());
            for (Purchase purchase : (List<Purchase>) purchasesList) {
                boolean isRestored = true;
                if (FriendsApplication.isMultiProductMode()) {
                    // Restored purchases count as restored, except consumables in multi-product
                    // mode, which are treated as new so that revenue is reported.
                    isRestored = !BigFishNativeBridge.isIapIdConsumable(getPurchaseSku(purchase));
                }
                handlePurchase(purchase, billingResult.getResponseCode(), isRestored);
                isActive = true;
            }
        }
        // An error or an empty list reports restore-empty; in single-product mode, if the native
        // side still thinks the item is purchased, it is told to revoke it.
        if (!isActive) {
            failPurchase("EVENT_PURCHASE_ERROR_RESTORE_EMPTY", 0, "QueryPurchases", "");
            if (!FriendsApplication.isMultiProductMode() && BigFishNativeBridge.nativeIsPurchased()) {
                BigFishNativeBridge.notifyCallGameFunction("ACTION_REVOKE_PURCHASE");
            }
        }
    }

    private void onSkuDetailsResult(BillingResult billingResult, List list) {
        // OK with items caches them, OK with no items means product not found, and any other code
        // is treated as a connection error.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                !list.isEmpty()) {
            logger.info("StartRequestProducts OK. list.size() = " + list.size());

            for (SkuDetails skuDetails : (List<SkuDetails>) list) {
                final String sku = skuDetails.getSku();
                skuDetailsMap.put(sku, skuDetails);

                if (FriendsApplication.isMultiProductMode()) {
                    BigFishNativeBridge.notifyConfirmId(sku);
                }
            }

            // After products load, the flow resumes whatever was waiting: a restore or a purchase
            // of currentProductId.
            if (purchaseState == PurchaseStatus.RestoreAfterInit) {
                restorePurchases(false);
            } else if (purchaseState == PurchaseStatus.PurchaseProductId) {
                doPurchase(currentProductId);
            } else if (purchaseState == PurchaseStatus.Restore) {
                restorePurchases(true);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                list.isEmpty()) {
            failPurchase("EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND", billingResult.getResponseCode(), "", "");
        } else {
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", billingResult.getResponseCode(), "", "");
        }
    }

    @Override
    protected boolean isUserCancelled(int errorCode) {
        // 1 is Play Billing's USER_CANCELED response code.
        return errorCode == 1;
    }

    @Override
    protected boolean canStartPurchase(String sku) {
        super.canStartPurchase(sku);

        // Returning false starts a connection or a product request; onSkuDetailsResult later
        // resumes the flow according to purchaseState.
        if (!billingClient.isReady()) {
            logger.info("StartPurchaseIsCanStartPurchase _billingClient.isReady() == false");
            startConnection();
            return false;
        } else if (skuDetailsMap.get(sku) == null) {
            logger.info(String.format("StartPurchaseIsCanStartPurchase skuDetails(id = %s) == null", sku));
            requestProducts();
            return false;
        }
        return true;
    }

    @Override
    protected void doPurchase(String sku) {
        logger.info("StartPurchaseStep2 begin");
        onPurchaseFlowChanged(true);
        SkuDetails skuDetails = (SkuDetails) skuDetailsMap.get(sku);

        if (skuDetails == null) {
            logger.warn("StartPurchaseStep2 skuDetails == null");
        }

        // The billing UI is launched on the Cocos2dx activity instance.
        Cocos2dxActivity cocos2dxActivity = Cocos2dxActivity.getInstance();
        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        final BillingResult result = billingClient.launchBillingFlow(cocos2dxActivity, billingFlowParams);

        int responseCode = result.getResponseCode();
        boolean isSuccess = responseCode == BillingClient.BillingResponseCode.OK;

        if (isSuccess) {
            logger.info("StartPurchaseStep2 success");
        } else {
            logger.warn("StartPurchaseStep2 failed");
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", responseCode, "", skuDetails.getSku());
        }
    }

    protected void onPurchaseFinished(String purchaseToken, String sku, int responseCode, boolean isRestored) {
        boolean isSuccess = responseCode == BillingClient.BillingResponseCode.OK;
        // Revenue is sent only for new purchases with an OK result and known SKU details, not for
        // restored ones. The base class is told either way, with isSuccess.
        if (isSuccess && !isRestored) {
            final SkuDetails skuDetails = (SkuDetails) skuDetailsMap.get(sku);

            if (null != skuDetails) {
                final String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                // The price is reported in whole currency units, e.g. 1990000 micros gives 1.99.
                final double priceValue = getPriceValue(skuDetails);

                final AnalyticsTracker analyticsManager = PlatformServices.getAnalyticsManager();
                analyticsManager.trackEvent(sku, priceCurrencyCode, priceValue);
            }
        }

        super.onPurchaseSucceeded(purchaseToken, sku, isSuccess, isRestored);
    }

    @Override
    public String getIAPProperty(String id, int type) {
        SkuDetails skuDetails = (SkuDetails) skuDetailsMap.get(id);
        if (skuDetails == null) {
            return "";
        }

        String text = "";
        if (type == 1) {
            text = skuDetails.getTitle();
        } else if (type == 2) {
            text = skuDetails.getDescription();
        } else if (type == 3) {
            text = skuDetails.getPrice().replace('\u00A0', ' ');
            boolean isAscii = StringHelper.isPrintableAscii(text);
            boolean hasQuestions = text.contains("?");
            // Prices that are not printable ASCII or that contain '?' are rebuilt as the currency
            // code plus two decimals in US format, e.g. "EUR 1.99".
            if (!isAscii || hasQuestions) {
                String currencyCode = skuDetails.getPriceCurrencyCode();
                double priceValue = getPriceValue(skuDetails);
                text = String.format(Locale.US, "%s %.2f", currencyCode, (float) priceValue);
                text = text.replace('\u00A0', ' ');
                isAscii = StringHelper.isPrintableAscii(text);
            }
            text = StringHelper.replaceNonPrintable(text);
        }
        return text;
    }

    @Override
    public void onInitPricesCompleted() {
        // The base completion work runs first, then products are requested, since in multi-product
        // mode requestProducts waits for prices to be initialized.
        super.onInitPricesCompleted();
        requestProducts();
    }

    @Override
    public void afterFulfillPurchase(String purchaseToken, String sku, int responseCode, boolean isRestored) {
        // The base fulfillment runs first, then revenue is reported and the base class is told the
        // purchase succeeded.
        super.afterFulfillPurchase(purchaseToken, sku, responseCode, isRestored);
        onPurchaseFinished(purchaseToken, sku, responseCode, isRestored);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reports a connection error but does not reconnect here; the next canStartPurchase
        // reconnects through startConnection.
        logger.info("onBillingServiceDisconnected");
        failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", 0, "onBillingServiceDisconnected", "");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only an OK setup requests products; BILLING_UNAVAILABLE is reported as not allowed, and
        // every other code as a connection error.
        if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.OK) {
            logger.info("OnBillingInitializeSucceeded");
            requestProducts();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            logger.warn("OnBillingInitializeFailed: " + billingResult.getDebugMessage());
            failPurchase("EVENT_PURCHASE_ERROR_NOT_ALLOWED", billingResult.getResponseCode(), "", "");
        } else {
            logger.warn("OnBillingInitializeFailed: " + billingResult.getDebugMessage());
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", billingResult.getResponseCode(), "", "");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client must exist, with this class as its purchases listener, before startConnection
        // runs.
        billingClient = BillingClient.newBuilder(FriendsApplication.getAppContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // In single-product mode, the first successful product load triggers a restore;
        // multi-product mode starts with None and waits for an explicit request.
        purchaseState = PurchaseStatus.RestoreAfterInit;

        if (FriendsApplication.isMultiProductMode()) {
            purchaseState = PurchaseStatus.None;
        }

        startConnection();

        // Called right after the asynchronous connection has begun, so it runs before setup has
        // finished.
        onInitCompleted();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when onCreate never built the client.
        if (null == billingClient)
            return;
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchaseList) {
        String purchasesSizeAsString = "null";
        if (purchaseList != null) {
            purchasesSizeAsString = String.valueOf(purchaseList.size());
        }
        logger.info("onPurchasesUpdated begin. purchases.size() = " + purchasesSizeAsString);
        // The first purchase's SKU is attached to every failure report below.
        String skuId = "";
        if (purchaseList != null && purchaseList.size() > 0) {
            skuId = getPurchaseSku((Purchase) purchaseList.get(0));
        }

        // OK purchases are handled as new, and ITEM_ALREADY_OWNED with a list as restored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (Purchase purchase : (List<Purchase>) purchaseList) {
                handlePurchase(purchase, billingResult.getResponseCode(), false);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED &&
                purchaseList != null) {
            for (Purchase purchase : (List<Purchase>) purchaseList) {
                handlePurchase(purchase, billingResult.getResponseCode(), true);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            failPurchase("", billingResult.getResponseCode(), "", skuId);
        } else if (billingResult.getResponseCode() == -1) {
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", billingResult.getResponseCode(), "", skuId);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            purchaseState = PurchaseStatus.Restore;
            startRestore();
        } else {
            failPurchase("", billingResult.getResponseCode(), "", skuId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void startRestore() {
        logger.info("QueryPurchases begin");
        final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams,
                (result, list) -> onQueryPurchasesResult(result, list));
    }
}
