/*
 * Receives purchase updates from the billing client and ignores them, so BillingServiceWorker
 * finds purchases only through its cache and store query.
 */
package com.rallator.trotpick.service

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * 구매 업데이트 리스너 (처리 없음)
 */
object PurchaseUpdateListener : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
    }

}
