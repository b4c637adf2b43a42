// Stand-in for Play Billing 3.x com.android.billingclient.api.SkuDetails (not served here): a product, made from its store JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() { return originalJson; }

    public String getSku() { return json.optString("productId"); }

    /**
     * A missing type reads as INAPP here, where Play Billing gives no such default.
     */
    public String getType() { return json.optString("type", BillingClient.SkuType.INAPP); }

    public String getPrice() { return json.optString("price"); }
}
