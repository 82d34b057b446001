// Stand-in for Google Play Billing (com.android.billingclient.api), see BillingClient.java.
package com.android.billingclient.api;

import org.json.JSONObject;

/** One product of the stand-in's data file: id, title, description, price, currency, micros. */
public class SkuDetails {
    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    /**
     * Reads the key id, where Play Billing's SkuDetails reads productId.
     */
    public String getSku() {
        return json.optString("id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("currency");
    }

    public long getPriceAmountMicros() {
        return json.optLong("micros");
    }
}
