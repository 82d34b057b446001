// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): a plain store that
// lets the project's purchase code run. It connects at once, answers product details for the ids asked
// from a data file (stubs/data/billing-products.json, or the file the system property
// "billing.products" names: a JSON array of {"id", "title", "description", "price", "currency",
// "micros"}), and answers unpaid: a purchase flow ends with USER_CANCELED and no purchase is owned,
// unless a test's own call sets one with setTestPurchase. Answers are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final int ERROR = 6;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    private static Purchase testPurchase;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Tests only: the store holds a purchase of this SKU (bought by a flow for it, listed as owned), signed with no
     * key the app holds; null for none.
     */
    public static void setTestPurchase(String sku) throws JSONException {
        testPurchase = sku == null ? null : new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseToken\":\"token-"
                + sku + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":1}", "c2lnbmF0dXJl");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * It never fails and never calls onBillingServiceDisconnected, unlike Play Billing, whose
     * connection to the store can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            try {
                String path = System.getProperty("billing.products", "stubs/data/billing-products.json");
                JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                for (int i = 0; i < products.length(); i++) {
                    SkuDetails details = new SkuDetails(products.getJSONObject(i));
                    // The product type in params is ignored, so any listed id matches whatever
                    // type was asked for; Play Billing looks up only that type.
                    if (params.skus.contains(details.getSku())) {
                        found.add(details);
                    }
                }
            } catch (Exception e) {
                responseListener.onSkuDetailsResponse(new BillingResult(ERROR, e.toString()), Collections.emptyList());
                return;
            }
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) {
            return new BillingResult(DEVELOPER_ERROR, "No product to buy");
        }
        String sku = params.skuDetails.getSku();
        Log.i(TAG, "Billing sheet: " + sku + " " + params.skuDetails.getPrice());
        Purchase bought = testPurchase != null && testPurchase.getSkus().contains(sku) ? testPurchase : null;
        post(() -> {
            if (bought != null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(bought));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean owned = isOwned(params.purchaseToken);
        if (owned) {
            testPurchase.acknowledged = true;
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(owned ? BillingResponseCode.OK : ITEM_NOT_OWNED, "")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = isOwned(params.purchaseToken);
        if (owned) {
            testPurchase = null;
        }
        post(() -> responseListener.onConsumeResponse(
                new BillingResult(owned ? BillingResponseCode.OK : ITEM_NOT_OWNED, ""), params.purchaseToken));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        // The store holds at most one purchase, and only in-app queries list it, so a subscription
        // query always answers an empty list.
        if (testPurchase != null && SkuType.INAPP.equals(params.productType)) {
            owned.add(testPurchase);
        }
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    private static boolean isOwned(String purchaseToken) {
        return testPurchase != null && testPurchase.getPurchaseToken().equals(purchaseToken);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener or without enablePendingPurchases, where Play Billing's
         * builder throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }
}
