// Stand-in for Play Billing 3.x com.android.billingclient.api.Purchase (not served here): made from its JSON and signature, which are its
// only fields, so Gson keeps it whole; the rest is read from the JSON.
package com.android.billingclient.api;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality here is identity, since equals and hashCode are not overridden, while Play Billing's
 * Purchase compares its JSON and signature.
 */
public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1, PENDING = 2;
    }

    private final String originalJson;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    private JSONObject json() {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public String getSku() { return json().optString("productId"); }

    public String getPackageName() { return json().optString("packageName"); }

    public String getPurchaseToken() {
        JSONObject json = json();
        return json.optString("token", json.optString("purchaseToken"));
    }

    public long getPurchaseTime() { return json().optLong("purchaseTime"); }

    /** The store JSON marks a pending purchase with 4. */
    public int getPurchaseState() { return json().optInt("purchaseState", 0) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED; }

    public boolean isAcknowledged() { return json().optBoolean("acknowledged", true); }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() { return billingResult; }

        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
