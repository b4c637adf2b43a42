/*
 * Logs the consume result code and then sends the purchase given at construction to the back end
 * through the worker.
 */
package com.rallator.trotpick.service

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.rallator.trotpick.utils.AppLogger

/** After the worker consumes a purchase, the cached purchase is sent to the back end, whatever the result. */
class PurchaseConsumeListener(private val worker: BillingServiceWorker, private val purchase: Purchase) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String?) {
        AppLogger.instance.info("BillingServiceWorker consumeAsync() billingResult=${billingResult.responseCode}")
        // The send happens for every response code, and uses the stored Purchase rather than the
        // purchaseToken argument.
        worker.sendPurchaseToServer(purchase)
    }
}
