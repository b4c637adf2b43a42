// Stand-in for Play Billing 3.x com.android.billingclient.api.BillingClient (not served; no store runs here).
// It connects and answers unpaid: no products, no purchases. Only a test's own call to the static
// hooks addProduct/addPurchase/setResponseCode adds a product, a purchase or a response code.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static Integer flowResponseCode;

    /** Test hook: the store offers this product. */
    public static synchronized void addProduct(SkuDetails product) { products.add(product); }

    /** Test hook: the user owns this purchase (as if paid); the billing flow for its sku returns it. */
    public static synchronized void addPurchase(Purchase purchase) { purchases.add(purchase); }

    /** Test hook: the code the next billing flows answer with. */
    public static synchronized void setResponseCode(int code) { flowResponseCode = code; }

    /** Test hook: back to no products, no purchases, no response code. */
    public static synchronized void reset() { products.clear(); purchases.clear(); flowResponseCode = null; }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        /**
         * Play Billing's build throws on a missing listener or without enablePendingPurchases;
         * this one builds anyway and ignores the context.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once here, before the setup callback runs; Play Billing is ready only once its
        // service connects.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() { ready = false; }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails p : products) {
                if (params.getSkusList().contains(p.getSku()) && params.getSkuType().equals(p.getType())) found.add(p);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        int code;
        synchronized (BillingClient.class) {
            for (Purchase p : purchases) {
                if (p.getSku().equals(params.getSkuDetails().getSku())) bought.add(p);
            }
            code = flowResponseCode != null ? flowResponseCode
                : bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK;
        }
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = purchases.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        int result = code;
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(result), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Answers OK for any token, owned or not, where Play Billing reports an error for a
        // purchase it doesn't know.
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            // skuType is ignored: every held purchase comes back, where Play Billing returns only
            // purchases of that type.
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
        }
    }
}
