/*
 * Handles the server's reply to a reported purchase and decides whether that purchase leaves the
 * preference cache. Success and the codes 60, 31, 32, 34, 35 and 42 all end in
 * removePurchaseFromCache. Any other failure code returns early and keeps the entry, so the worker
 * sends it again on a later run. Kind 1 also logs a purchase_item_error analytics event with the
 * SKU, token, code and a timestamp before applying the same rule. Any kind other than 0 or 1
 * throws.
 */
package com.rallator.trotpick.service

import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.rallator.trotpick.TrotPickApplication
import com.rallator.trotpick.network.ApiResponse
import com.rallator.trotpick.utils.AppLogger
import com.rallator.trotpick.utils.NavigationActions
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * kind picks the branch: 0 and 1 share the removal rule, and only 1 logs the analytics event.
 * purchase is the cached entry to remove, matched by its token.
 */
class PurchaseApiResultHandler<T>(
    private val kind: Int,
    private val worker: BillingServiceWorker,
    private val purchase: Purchase
) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        when (kind) {
            0 -> {
                // t must be an ApiResponse, or the cast throws ClassCastException.
                val response = t as ApiResponse
                if (response.isSuccess) {
                    AppLogger.instance.debug("BillingServiceWorker startBillingApi isSuccess")
                } else {
                    NavigationActions.instance.trackBillingFailure()
                    // Each nesting level tests one more code. For example, code 34 removes the
                    // entry. Code 50 matches none and returns, keeping the entry for a retry.
                    // Success and code 60 always remove the entry.
                    if (60 != response.code) {
                        AppLogger.instance.debug("BillingServiceWorker startBillingApi fail " + response.code)
                        val code = response.code
                        NavigationActions.instance.trackError31()
                        if (code != 31) {
                            NavigationActions.instance.trackError32()
                            if (code != 32) {
                                NavigationActions.instance.trackError34()
                                if (code != 34) {
                                    NavigationActions.instance.trackError35()
                                    if (code != 35) {
                                        NavigationActions.instance.trackError42()
                                        // 그 외 코드는 저장된 구매를 유지
                                        if (code != 42) return
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached on success, on code 60 or on one of the listed codes. The worker
                // supplies the preferences and Gson used for the rewrite.
                BillingServiceWorker.removePurchaseFromCache(worker, purchase)
            }
            1 -> {
                val response = t as ApiResponse
                if (response.isSuccess) {
                    AppLogger.instance.debug("BillingServiceWorker startBillingApi isSuccess")
                } else {
                    // Analytics logging is wrapped so that any exception, such as the application
                    // context not being a TrotPickApplication, is printed and the removal decision
                    // below still runs.
                    try {
                        val bundle =
                            Bundle()
                        bundle.putString("item", purchase.sku)
                        bundle.putString("token", purchase.purchaseToken)
                        bundle.putString("error", response.code.toString())
                        // The timestamp is ten digits from month to second, with no year, in the
                        // device's default time zone.
                        val sdf = SimpleDateFormat(
                            "MMddHHmmss",
                            Locale.KOREA
                        )
                        val cal =
                            Calendar.getInstance(
                                TimeZone.getTimeZone(
                                    "Asia/Seoul"
                                )
                            )
                        // For example, 14:05:09 on 3 March gives "0303140509".
                        bundle.putString("timestamp", sdf.format(cal.timeInMillis))
                        val application =
                            worker.context.getApplicationContext() as TrotPickApplication
                        application.analytics
                            .logEvent("purchase_item_error", bundle)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    NavigationActions.instance.trackBillingFailure()
                    // Tracking calls add up down the chain. Code 35 records trackError31, 32, 34
                    // and 35 before falling through to removal, code 31 records only trackError31,
                    // and code 60 records none of them.
                    if (60 != response.code) {
                        AppLogger.instance.debug("BillingServiceWorker startBillingApi fail " + response.code)
                        val code = response.code
                        NavigationActions.instance.trackError31()
                        if (code != 31) {
                            NavigationActions.instance.trackError32()
                            if (code != 32) {
                                NavigationActions.instance.trackError34()
                                if (code != 34) {
                                    NavigationActions.instance.trackError35()
                                    if (code != 35) {
                                        NavigationActions.instance.trackError42()
                                        // 그 외 코드는 저장된 구매를 유지
                                        if (code != 42) return
                                    }
                                }
                            }
                        }
                    }
                }
                // Same removal as kind 0, reached on success, on code 60 or on a listed code.
                BillingServiceWorker.removePurchaseFromCache(worker, purchase)
            }
            else -> throw NullPointerException()
        }
    }
}
