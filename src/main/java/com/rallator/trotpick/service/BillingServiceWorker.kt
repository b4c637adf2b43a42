/*
 * Runs as a WorkManager job that connects to Google Play Billing, finds one unfinished in-app
 * purchase and reports it to the app's server. A purchase list cached in preferences under
 * "billing_api_purchase_list" links the steps. When the list has entries, the first one is sent to
 * the server. When it is empty, the store is queried, and the first purchased item is appended to
 * the cache before it is consumed. PurchaseApiResultHandler later drops entries through
 * removePurchaseFromCache, so any entry left in the cache is retried on the next run. The
 * billingClient field is the one shared connection; startBillingClient rebuilds it and
 * endBillingClient clears it.
 */
package com.rallator.trotpick.service

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.rallator.trotpick.network.NetworkModule
import com.rallator.trotpick.utils.AppLogger
import com.rallator.trotpick.utils.EventTracker
import com.rallator.trotpick.utils.JniLibUtil
import com.rallator.trotpick.utils.NavigationActions
import com.rallator.trotpick.utils.PreferenceUtil
import com.rallator.trotpick.utils.SecurityAes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type

/**
 * 구글 스토어 구매정보검색 서비스
 */
class BillingServiceWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    private val preferences = PreferenceUtil(context)
    private val repository = NetworkModule(JniLibUtil())
    private val gson = Gson()
    /**
     * Null whenever no connection is held, so every use goes through a null-safe call.
     */
    private var billingClient: BillingClient? = null

    override fun doWork(): Result {
        AppLogger.instance.warn("BillingServiceWorker doWork")
        // Returns success as soon as the connection is requested. The cache, query, send and
        // consume steps all happen later in the setup callback, so the job's result never reflects
        // them.
        startBillingClient()
        return Result.success()
    }

    private fun startBillingClient() {
        AppLogger.instance.info("billingClient start 1")
        // Any previous client is released first, so each start works with a freshly built client
        // rather than an old one.
        this@BillingServiceWorker.endBillingClient()

        AppLogger.instance.info("billingClient start 2")
        // Updates delivered to PurchaseUpdateListener are ignored, so purchases reach this worker
        // only through the cache and the query below.
        this@BillingServiceWorker.billingClient = BillingClient.newBuilder(context)
            .setListener(PurchaseUpdateListener)
            .enablePendingPurchases()
            .build()


        AppLogger.instance.info("billingClient start 3")
        this@BillingServiceWorker.billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                AppLogger.instance.info("BillingServiceWorker onBillingServiceDisconnected()")
                // A dropped connection is not retried here; the client is only cleared.
                this@BillingServiceWorker.endBillingClient()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                AppLogger.instance.info("BillingServiceWorker onBillingSetupFinished(${billingResult.responseCode})")

                if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
                    // The BillingClient is ready. You can query purchases here.
                    EventTracker.instance.trackCacheAccess()
                    val prevJson = preferences.getString("billing_api_purchase_list")
                    val type: Type = object : TypeToken<ArrayList<Purchase>>() {}.type
                    // A missing or empty string yields an empty list, so a first run falls through
                    // to the store query.
                    val purchaseList: ArrayList<Purchase> =
                        if (TextUtils.isEmpty(prevJson)) ArrayList() else gson.fromJson(prevJson, type)

                    AppLogger.instance.info("BillingServiceWorker startPrevPurchaseOrqueryPurchases purchageList=${purchaseList.size}")

                    // Only index 0 is sent per run, and the store is not queried while the cache
                    // is non-empty. With three cached entries, the second is sent only after the
                    // first has been removed.
                    if (purchaseList.size > 0) {
                        sendPurchaseToServer(purchaseList[0])
                    } else {
                        billingClient?.let { client ->
                            val purchasesResult = client.queryPurchases(BillingClient.SkuType.INAPP)
                            AppLogger.instance.info(
                                "BillingServiceWorker queryPurchasesAsync() purchasesResult=${purchasesResult.billingResult.responseCode}, ${purchasesResult.purchasesList?.size}"
                            )
                            // 첫 번째 구매만 처리
                            purchasesResult.purchasesList?.firstOrNull()?.let { purchase ->
                                AppLogger.instance.info("BillingServiceWorker queryPurchasesAsync() purchase originalJson=${purchase.originalJson}")

                                // Pending and other states are only logged, so nothing is stored
                                // or consumed for that purchase.
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    AppLogger.instance.info("BillingServiceWorker queryPurchasesAsync() - purchaseState PURCHASED")

                                    // purchased item 을 소비(consume)처리해야 재구매가 가능하다.
                                    AppLogger.instance.info("BillingServiceWorker consumeBillingPurchase isStopped=${this@BillingServiceWorker.isStopped}")
                                    // Skips caching and consuming once WorkManager has stopped the
                                    // worker, since onStopped clears the client in that case.
                                    if (!this@BillingServiceWorker.isStopped) {
                                        // billingClient 가 없으면 다시 시작
                                        AppLogger.instance.info("BillingServiceWorker consumeBillingPurchase 1")
                                        // If the client was cleared meanwhile, a new one is built
                                        // and its connection requested before consumeAsync is
                                        // called below.
                                        if (this@BillingServiceWorker.billingClient == null) {
                                            this@BillingServiceWorker.startBillingClient()
                                        }

                                        AppLogger.instance.info("BillingServiceWorker consumeBillingPurchase 2")
                                        val consumeParams =
                                            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()

                                        AppLogger.instance.info("BillingServiceWorker consumeAsync start (${this@BillingServiceWorker.billingClient != null})")

                                        EventTracker.instance.trackCacheAccess()
                                        // The cache is read again and written back before
                                        // consumeAsync, so the purchase stays recorded even if
                                        // consuming it or reporting it later fails.
                                        val cachedJson =
                                            preferences.getString("billing_api_purchase_list")
                                        val cachedType: Type =
                                            object : TypeToken<ArrayList<Purchase>>() {}.type
                                        val cachedPurchases: ArrayList<Purchase> =
                                            if (TextUtils.isEmpty(cachedJson)) ArrayList() else gson.fromJson(
                                                cachedJson,
                                                cachedType
                                            )
                                        // Appends without looking for an existing entry with the
                                        // same token, so running this branch twice before removal
                                        // stores the purchase twice.
                                        cachedPurchases.add(purchase)
                                        val json = gson.toJson(cachedPurchases)
                                        EventTracker.instance.trackCacheAccess()
                                        preferences.putString(
                                            "billing_api_purchase_list",
                                            json
                                        )

                                        // The listener is given both this worker and the purchase,
                                        // so it can work on the cached entry for that purchase.
                                        billingClient?.consumeAsync(consumeParams,
                                            PurchaseConsumeListener(this@BillingServiceWorker, purchase)
                                        )
                                    }
                                } else {
                                    AppLogger.instance.info("BillingServiceWorker queryPurchasesAsync() - purchaseState PENDING")
                                }
                            }
                        }
                    }

                } else {
                    this@BillingServiceWorker.endBillingClient()
                }
            }
        })

        AppLogger.instance.info("billingClient start")
    }

    /**
     * Item 구매 api 호출
     * @param purchase
     */
    @SuppressLint("RestrictedApi", "CheckResult")
    fun sendPurchaseToServer(purchase: Purchase) {
        // Reads the member id saved under "billing_member_id". The SKU, token and package name are
        // passed through SecurityAes.encrypt before the request.
        EventTracker.instance.trackMemberIdRead()
        val memberId = preferences.getString("billing_member_id")
        NavigationActions.instance.trackMemberLookup()
        val encryptedMemberId = memberId
        val encryptedSkuId = SecurityAes.encrypt(purchase.sku)
        val encryptedToken = SecurityAes.encrypt(purchase.purchaseToken)
        val encryptedPackageName = SecurityAes.encrypt(purchase.packageName)

        // The request runs on the IO scheduler and its reply is handled on the main thread.
        // PurchaseApiResultHandler with kind 1 decides from the reply whether the cached entry is
        // removed. A stream error goes to printingErrorHandlerLogged, which only prints it, so the
        // entry stays cached for the next run.
        repository.apiService.sendPurchase(
            encryptedMemberId,
            encryptedSkuId,
            encryptedToken,
            encryptedPackageName
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                PurchaseApiResultHandler(
                    kind = 1,
                    worker = this@BillingServiceWorker,
                    purchase = purchase
                ),
                ErrorHandler.printingErrorHandlerLogged
            )
    }

    override fun onStopped() {
        AppLogger.instance.warn("BillingServiceWorker onStopped")
        // Releases the connection when WorkManager stops the job.
        this@BillingServiceWorker.endBillingClient()
    }

    private fun endBillingClient() {
        if (this@BillingServiceWorker.billingClient != null) {
            AppLogger.instance.info("BillingServiceWorker billingClient destroy")
            // endConnection is called only when the client reports ready. A client that is still
            // connecting is simply dropped, and the field is nulled in both cases.
            if (this@BillingServiceWorker.billingClient?.isReady == true) {
                this@BillingServiceWorker.billingClient?.endConnection()
            }
            this@BillingServiceWorker.billingClient = null
        }
    }

    companion object {
        /**
         * 저장된 구매 목록에서 purchase 제거
         * @param worker
         * @param purchase
         */
        @JvmStatic
        fun removePurchaseFromCache(worker: BillingServiceWorker, purchase: Purchase) {
            // Reads, edits and rewrites the whole cached list on each call, matching by
            // purchaseToken only.
            EventTracker.instance.trackCacheAccess()
            val prevJson = worker.preferences.getString("billing_api_purchase_list")
            val type: Type = object : TypeToken<ArrayList<Purchase>>() {}.type
            val purchaseList: ArrayList<Purchase> =
                if (TextUtils.isEmpty(prevJson)) ArrayList() else worker.gson.fromJson(
                    prevJson,
                    type
                )
            val iterator = purchaseList.iterator()
            var index = 0
            // Removes only the first entry whose token matches; for example, tokens [a, b, b] with
            // purchase b become [a, b]. The loop breaks right after removeAt, so the iterator
            // never advances over the changed list, which avoids a
            // ConcurrentModificationException.
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.purchaseToken == purchase.purchaseToken) {
                    purchaseList.removeAt(index)
                    break
                }
                index++
            }
            // The list is written back even when no token matched, which leaves the same entries
            // re-serialized.
            val json = worker.gson.toJson(purchaseList)
            EventTracker.instance.trackCacheAccess()
            worker.preferences.putString("billing_api_purchase_list", json)
        }
    }

}
