/*
 * Sits between a web-view screen and the device: it keeps login and push flags in preferences,
 * hands out web addresses read from jniLibUtil, saves screen captures, reports login and settings
 * to the server, and runs in-app purchases through the Play Billing client. A purchase needs
 * startBillingClient first, then startBilling, which launches the billing flow. The result arrives
 * in onPurchasesUpdated, which passes a bought item to consumePurchase. consumePurchase writes the
 * purchase into a JSON list in preferences before consuming it, and sendPurchaseToServer removes
 * it from that list only after the server accepts it. billingState, set by the connection
 * callbacks, decides whether startBilling may query products at all.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.rallator.trotpick.R
import com.rallator.trotpick.TrotPickApplication
import com.rallator.trotpick.network.NetworkModule
import com.rallator.trotpick.utils.JniLibUtil
import com.rallator.trotpick.utils.SecurityAes
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Implements PurchasesUpdatedListener itself, so the billing client built in startBillingClient
 * reports every purchase result straight to onPurchasesUpdated.
 */
class TrotPickPresenter(
    val activity: BaseActivity
) : BasePresenter<WebViewContract>(), PurchasesUpdatedListener {

    /**
     * Resolved lazily through the activity's Koin scope, so each dependency is looked up on first
     * use rather than when the presenter is constructed.
     */
    private val networkModule: NetworkModule by activity.inject()

    private val preferenceUtil: PreferenceUtil by activity.inject()

    /**
     * Every URL getter below and in WebUrls reads through this on each call; nothing is cached in
     * the presenter.
     */
    val jniLibUtil: JniLibUtil by activity.inject()

    //-------------------------------------------------------

    //-- BillingClient
    var billingClient: BillingClient? = null
    /**
     * Created on first need by removePurchaseRecord or consumePurchase, then reused for both
     * reading and writing the stored purchase list.
     */
    private var gson: Gson? = null
    /**
     * Starts as BILLING_STOP and becomes BILLING_OK only when setup reports OK; startBilling
     * refuses to query products in any other state, and a disconnect puts it back to BILLING_STOP.
     */
    private var billingState: BillingState = BillingState.BILLING_STOP


    fun getApiUrl() = jniLibUtil.apiUrl
    fun getStoreBaseUrl() = jniLibUtil.storeHostUrl
    fun getVoteUrl() = jniLibUtil.voteWebUrl
    fun getChargeUrl() = jniLibUtil.chargeWebUrl
    fun getAllUrl() = jniLibUtil.allMenuWebUrl
    /**
     * Returns a new WebUrls on each call; because its properties are getters, the values are read
     * when accessed, not when this is called.
     */
    fun getWebUrls() = WebUrls()

    /**
     * clearLoginInfo writes an empty string here, and the is...Enabled checks below treat an empty
     * id as every flag being off.
     */
    fun getMemberId(): String {
        return preferenceUtil.getString("memberid")
    }
    /**
     * The JvmName gives this getter a distinct JVM name, so it does not clash with the getMemberId
     * function above, which has the same signature.
     */
    @get:JvmName("memberIdValue")
    val memberId: String get() = getMemberId()
    fun getFavoriteUrl() = jniLibUtil.favoriteWebUrl
    fun getHomeUrl() = jniLibUtil.homeWebUrl

    /**
     * Both conditions must hold: a stored flag of true with an empty member id still reports
     * false.
     */
    fun isAutoLoginEnabled(): Boolean {
        return !TextUtils.isEmpty(getMemberId()) && preferenceUtil.getBoolean("isAutoLogin")
    }

    fun setAutoLoginEnabled(enabled: Boolean) = preferenceUtil.putBoolean("isAutoLogin", enabled)
    fun setPushEventEnabled(enabled: Boolean) = preferenceUtil.putBoolean("isPushEvent", enabled)
    fun setPushEnabled(enabled: Boolean) = preferenceUtil.putBoolean("isPush", enabled)
    /**
     * Reports the system-level notification setting for the app, which is separate from the isPush
     * preference kept here.
     */
    fun checkNotificaitonsEnabled() = NotificationManagerCompat.from(activity).areNotificationsEnabled()

    fun isPushEventEnabled(): Boolean {
        return !TextUtils.isEmpty(getMemberId()) && preferenceUtil.getBoolean("isPushEvent")
    }

    fun isPushEnabled(): Boolean {
        return !TextUtils.isEmpty(getMemberId()) && preferenceUtil.getBoolean("isPush")
    }

    /**
     * isPushEvent is not written, but isPushEventEnabled still returns false afterwards because
     * the member id is now empty.
     */
    fun clearLoginInfo() {
        preferenceUtil.putString("memberid", "")
        preferenceUtil.putBoolean("isPush", false)
        preferenceUtil.putBoolean("isAutoLogin", false)
    }

    //region [이미지 파일 생성]
    fun createImageFile(): File {
        // Create an image file name
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Creates the public Pictures directory when it is absent, before a file path inside it is
        // built.
        if (!storageDir.exists()) {
            storageDir.mkdir()
        }
        // Names resolve to the second, so two calls within the same second return the same File.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(Date())
        val imageFileName = String.format("trotpick-%s.png", timeStamp)

        // Only builds the path; no file exists until something writes to it.
        return File(storageDir, imageFileName)
    }
    //endregion

    /** Saves the view as a PNG in Pictures, scanned into the gallery, and hands back its content URI. */
    fun saveCapture(view: View, onSaved: (Uri) -> Unit) {
        // The bitmap matches the view's current laid-out size; a view not yet measured has zero
        // width or height, which createBitmap rejects with an exception.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing into a Canvas backed by the bitmap renders the view's current appearance into
        // it.
        view.draw(Canvas(bitmap))
        val file = createImageFile()
        // use closes the stream even if compress throws; the quality value of 100 does not matter
        // for PNG, which is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Scanning runs asynchronously with no callback here, so the gallery may not list the file
        // yet when onSaved runs.
        MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath), null, null)
        // getImageUri turns the file into a URI that can be handed to other apps, a content URI on
        // Android 7.0 and later.
        onSaved(getImageUri(file))
    }


    //region [BillingClient]

    /**
     * 빌링클라이언트 시작.
     */
    fun startBillingClient() {
        //-- init billingClient
        AppLogger.log("startBillingClient()")
        // Ending any existing client first keeps a single live connection and a single listener
        // registration.
        destroyBillingClient()
        // enablePendingPurchases lets purchases arrive in the PENDING state, which
        // onPurchasesUpdated handles apart from completed ones.
        billingClient = BillingClient.newBuilder(this.activity)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // Kept as a named reference because inside the anonymous listener, this refers to the
        // listener and not the presenter.
        val billingController = this
        // startConnection returns at once; billingState keeps its previous value until one of
        // these callbacks runs.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                AppLogger.log("onBillingServiceDisconnected")
                // The client is not reconnected here; the retry path is the action in
                // showConnectionError, which calls startBillingClient.
                billingController.billingState = BillingState.BILLING_STOP
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                AppLogger.log("onBillingSetupFinished code: " + billingResult.responseCode)
                //-- 설정 완료 콜백 처리
                billingController.billingState =
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        BillingState.BILLING_OK
                    } else {
                        BillingState.BILLING_FAIL
                    }
            }
        })
        // Logged right after the connection request, before setup has finished.
        AppLogger.log("billingClient start")
    }

    /**
     * 서버와 동기화.
     */
    @SuppressLint("CheckResult")
    private fun sendPurchaseToServer(purchase: Purchase) {
        // Uses the member id saved when the billing flow was launched, so the sync sends the id
        // that was logged in when the purchase began, even if the stored login has changed since.
        val memId = preferenceUtil.getString("billing_member_id")
        // Product id, token and package name are each encrypted with SecurityAes before sending;
        // the member id goes as stored.
        networkModule.api
            .sendPurchase(memId, SecurityAes.encrypt(purchase.sku), SecurityAes.encrypt(purchase.purchaseToken), SecurityAes.encrypt(purchase.packageName))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe { ToastUtil.showLoading(activity) }
            .doFinally { ToastUtil.hideLoading() }
            .subscribe({
                // The stored record is removed only on success; on an error it stays in
                // billing_api_purchase_list.
                removePurchaseRecord(purchase)
                // Both outcomes send the start broadcast, so listeners hear back whether the sync
                // succeeded or failed.
                sendBillingStartBroadcast()
            }, { e ->
                e.printStackTrace()
                sendBillingStartBroadcast()
            })
    }

    /**
     * 저장된 구매 목록에서 같은 구매 토큰을 가진 항목을 지운다.
     */
    private fun removePurchaseRecord(purchase: Purchase) {
        // The value is the JSON list written by consumePurchase; an empty value means there are no
        // stored records.
        val purchaseListStr = preferenceUtil.getString("billing_api_purchase_list")
        val list: ArrayList<Purchase> = ArrayList()
        if (gson == null) {
            gson = Gson()
        }

        if (!TextUtils.isEmpty(purchaseListStr)) {
            val listType = object : TypeToken<ArrayList<Purchase>>() {}.type
            val savePurchases = gson!!.fromJson<ArrayList<Purchase>>(purchaseListStr, listType)
            list.addAll(savePurchases)
        }

        // Only the first entry with a matching token is removed, and the break ends the loop
        // before the iterator advances again over a list that removeAt has just changed.
        val iter = list.listIterator()
        for (i in iter.withIndex()) {
            if (i.value.purchaseToken ==
                purchase.purchaseToken) {
                list.removeAt(i.index)
                break
            }
        }

        // The list is written back even when no entry matched, leaving the same records
        // re-serialized.
        val str = gson!!.toJson(list)
        preferenceUtil.putString("billing_api_purchase_list", str)
    }

    /**
     * Consuming lets the same product be bought again; the order is store the record, consume,
     * then sync with the server from the consume callback.
     */
    fun consumePurchase(purchase: Purchase) {
        //-- 구매 사용 처리
        if (billingClient == null) {
            // Without a client, nothing is consumed and no record is stored.
            showConnectionError()
            return
        }

        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        //--// handle: 구매한 정보를 먼저 저장한다.
        val pref = preferenceUtil
        // Appending before consumeAsync means the purchase is on record even if the consume or the
        // server sync never completes.
        val list: ArrayList<Purchase>
        val purchaseListStr = pref.getString("billing_api_purchase_list")
        list = ArrayList()
        if (gson == null) {
            gson = Gson()
        }

        if (!TextUtils.isEmpty(purchaseListStr)) {
            val listType = object : TypeToken<ArrayList<Purchase>>() {}.type
            val jsonList = gson!!.fromJson<ArrayList<Purchase>>(purchaseListStr, listType)
            for (json in jsonList) {
                list.add(json)
            }
        }

        // Appended without checking for an existing token, so the same purchase handled twice is
        // stored twice; each successful sync removes one matching entry.
        list.add(purchase)

        val str = gson!!.toJson(list)
        preferenceUtil.putString("billing_api_purchase_list", str)

        //---
        val consumeResponseListener = ConsumeResponseListener { billingResult, _ ->
            AppLogger.log("consumeAsync() billingResult =" + billingResult.responseCode)
            // A failed consume is only reported to analytics; the server sync below runs for every
            // result code.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                try {
                    val firebaseParam = Bundle()
                    firebaseParam.putString("item", purchase.sku)
                    // MMddHHmmss carries no year, and SimpleDateFormat formats in the device's
                    // default time zone.
                    firebaseParam.putString("purchaseTime", SimpleDateFormat("MMddHHmmss", Locale.KOREA).format(purchase.purchaseTime))
                    firebaseParam.putString("error", billingResult.responseCode.toString())
                    val timeStamp = SimpleDateFormat("MMddHHmmss", Locale.KOREA).format(
                        Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).timeInMillis)
                    firebaseParam.putString("timestamp", timeStamp)

                    (activity.application as TrotPickApplication).analytics.logEvent("purchase_consume_error", firebaseParam)

                } catch (e: Exception) {
                    // Analytics failures are caught here so the sync below still runs.
                    e.printStackTrace()
                }
            }

            sendPurchaseToServer(purchase)
        }

        // The ?. call skips consumeAsync if destroyBillingClient has cleared the client since the
        // check above, leaving the stored record in place.
        billingClient?.consumeAsync(consumeParams, consumeResponseListener)
    }

    /**
     * [구매]
     */
    fun startBilling(billingCode: String) {
        // 구매 시작
        AppLogger.log("startBilling() billingCode=$billingCode")

        // The click is logged before the state check, so it is recorded even when billing is not
        // ready.
        try {
            val firebaseParam = Bundle()
            firebaseParam.putString("item", billingCode)

            (activity.application as TrotPickApplication).analytics.logEvent("purchase_item_click", firebaseParam)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Sent before any check, so the stop broadcast goes out even when this attempt fails at
        // once.
        sendBillingStopBroadcast()

        // Only BILLING_OK proceeds; BILLING_STOP and BILLING_FAIL both lead to the error message
        // with its retry action.
        if (billingState == BillingState.BILLING_OK) {
            val skuList = listOf(billingCode)

            val billingFlowParamsBuilder = SkuDetailsParams.newBuilder()

            // Products are queried as one-time in-app items, not subscriptions.
            val skuStr = "inapp"

            val skuDetailsParams = billingFlowParamsBuilder.setSkusList(skuList).setType(skuStr)
                .build()
            billingClient?.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                AppLogger.log("querySkuDetailsAsync responseCode=" + billingResult.responseCode + ", skuDetailsList=" + skuDetailsList?.size)
                // OK with a null list falls through to showConnectionError, just like a non-OK
                // code.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    var isFound = false
                    for (skuDetails in skuDetailsList) {
                        val sku = skuDetails.sku
                        val price = skuDetails.price
                        AppLogger.log("querySkuDetailsAsync skuDetails=" + skuDetails.originalJson)
                        // The query asks for one id, but the match is still checked so only the
                        // requested product starts a flow.
                        if (billingCode != sku) {
                            continue
                        }

                        val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()
                        //-- 결제 완료 후 서버 전송에 쓸 회원 아이디를 저장한다.
                        preferenceUtil.putString("billing_member_id", getMemberId())
                        // The launch result is not inspected here; the outcome arrives through
                        // onPurchasesUpdated.
                        billingClient?.launchBillingFlow(activity, flowParams)
                        isFound = true
                        break
                    }
                    // Reached when the store returned no product with this id, and shown as a
                    // not-found alert.
                    if (!isFound) {
                        ToastUtil.showAlert(activity, activity.getString(R.string.str_error_billing_not_code), false, null)
                    }
                    // Returns from the lambda only, skipping the connection error below.
                    return@querySkuDetailsAsync
                }
                showConnectionError()
            }
        } else {
            showConnectionError()
            AppLogger.log("sendBilling() billingState=${this.billingState}")
        }
    }

    /**
     * Keeps at most the first 20 characters: a 32-character string becomes its first 20, while
     * shorter or empty strings come back unchanged.
     */
    fun truncate(str:String):String {
        if (TextUtils.isEmpty(str)) return str
        if (str.length > 20) {
            return str.substring(0, 20)
        }
        return str
    }

    @SuppressLint("CheckResult")
    fun loginUser(login: String) {
        // When the stored token is empty, a background token fetch is started, but this call goes
        // on with the value read here.
        var fcmToken = preferenceUtil.getString("fcm_token")
        if (TextUtils.isEmpty(fcmToken)) {
            // The launched coroutine is not awaited or tied to the activity's lifecycle; its
            // exceptions are caught and printed.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    FirebaseInstanceId.getInstance().token
                }
                catch (e:Exception) {
                    e.printStackTrace()
                }
            }
        }

        val memberId = getMemberId()
        val pushToken = SecurityAes.encrypt(fcmToken)
        val deviceId = SecurityAes.encrypt(AppUtil.getDeviceUUID(activity))
        // No request is made without a logged-in member or while the activity is closing.
        if (activity.isFinishing || TextUtils.isEmpty(memberId)) {
            return
        }
        // The first argument is sent empty; the login flag, device id, platform tag and app
        // version are encrypted, and memberId goes as stored.
        networkModule.api
            .startAppUser("", SecurityAes.encrypt(login), deviceId, SecurityAes.encrypt("And"), SecurityAes.encrypt(AppUtil.getAppVersion(activity)), pushToken, memberId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe { ToastUtil.showLoading(activity) }
            .doFinally { ToastUtil.hideLoading() }
            .subscribe({ response ->
                if (activity.isFinishing) {
                    // The activity may have finished while the request was in flight; nothing is
                    // shown then.
                    return@subscribe
                }
                if (response.isSuccess()) {
                    AppLogger.d("startAppUserApi isSuccess")
                    // Success with any login value other than Y clears the stored login, so the
                    // later is...Enabled checks return false.
                    if (login != "Y") {
                        clearLoginInfo()
                    }
                } else {
                    //-- 60: 탈퇴 회원
                    if (response.code == 60) {
                        // The callback passed to the alert finishes the activity.
                        ToastUtil.showAlert(activity, activity.getString(R.string.str_api_fail_disjoin), false, { activity.finish() })
                    } else {
                        //-- 40: 시스템 점검
                        if (response.code == 40) {
                            // Null parts become empty, so a response with neither part still shows
                            // the two line breaks.
                            val message = (response.message ?: "") + "\n\n" + (response.subMessage ?: "")
                            ToastUtil.showDialog(activity, "시스템 점검", message, false, "", activity.getString(R.string.str_common_confirm), null, { activity.finish() })
                        }
                        else {
                            AppLogger.d("startAppUserApi fail=" + response.code)
                            // Any other failure code sends token diagnostics to analytics, with
                            // tokens cut to 20 characters and their full lengths appended; for
                            // example, a 150-character token is logged as its first 20 characters
                            // plus length=150.
                            val firebaseParam = Bundle()
                            firebaseParam.putString("memberId", memberId)
                            firebaseParam.putString("deviceId", deviceId)
                            firebaseParam.putString("fcmtoken", truncate(fcmToken) + " length=" + fcmToken.length)
                            firebaseParam.putString("fcmtoken_encrypt", truncate(pushToken) + " length=" + pushToken.length)

                            (activity.application as TrotPickApplication).analytics.logEvent("appuser_err_token", firebaseParam)
                        }
                    }
                }
            }, { e ->
                AppLogger.d("startAppUserApi fail=" + e.message)
                // Transport errors are only logged; no message is shown to the user.
                e.printStackTrace()
            })
    }

    /**
     * 빌링 설정 오류 처리
     */
    fun showConnectionError() {
        // The message's click action rebuilds the client through startBillingClient, the only
        // caller of it in this class.
        ToastUtil.showMessage(activity, activity.getString(R.string.str_error_billing_connent_fail), View.OnClickListener { startBillingClient() })
    }


    /**
     * endConnection is called only on a ready client, but the reference is cleared either way;
     * billingState is left as it was.
     */
    fun destroyBillingClient() {
        if (billingClient != null) {
            AppLogger.log("Destroying the billingClient. " + billingClient!!.isReady)
            if (billingClient!!.isReady) {
                billingClient!!.endConnection()
            }
            billingClient = null
        }
    }

    /**
     * Ends billing before detaching the view.
     */
    fun destroy() {
        destroyBillingClient()
        detach()
    }

    /**
     * STOP is both the initial state and the state after a disconnect; FAIL means setup returned a
     * non-OK code.
     */
    enum class BillingState { BILLING_STOP, BILLING_OK, BILLING_FAIL }

    /**
     * An inner class, so its getters read the enclosing presenter's jniLibUtil; storeLinkUrl and
     * getStoreBaseUrl return the same value.
     */
    inner class WebUrls {
        val homeUrl: String get() = jniLibUtil.homeWebUrl
        val favoriteUrl: String get() = jniLibUtil.favoriteWebUrl
        val chargeUrl: String get() = jniLibUtil.chargeWebUrl
        val storeHomeUrl: String get() = jniLibUtil.storeWebUrl
        val storeLinkUrl: String get() = jniLibUtil.storeHostUrl
    }


    //---------------------
    //-- interface PurchasesUpdatedListener (Billing Util 관련)
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

        // OK handles the new purchase, USER_CANCELED only logs, ITEM_ALREADY_OWNED looks up the
        // owned purchase, and any other code is shown to the user and logged.
        val responseCode = billingResult.responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                AppLogger.log("onPurchasesUpdated the manager. purchases=" + purchases?.size)
                // A null list with OK ends here with no broadcast.
                if (purchases == null) {
                    return
                }
                if (purchases.isEmpty() == false) {
                    // Only the first purchase in the list is handled; any others in the same
                    // update are not processed.
                    purchases[0].let {
                        AppLogger.log("handlePurchase() purchase originalJson=" + it.originalJson)
                        AppLogger.log("handlePurchase() purchase signature=" + it.signature)

                        //-- 구매정보 확인
                        if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            //-- 구매됨
                            AppLogger.log("handlePurchase() - purchaseState PURCHASED")
                            // consumePurchase stores, consumes and syncs, and the start broadcast
                            // then comes from sendPurchaseToServer.
                            consumePurchase(it)
                        } else {
                            //-- 구매 대기상태 (현금 결제 등의 경우)
                            AppLogger.log("handlePurchase() - purchaseState PENDING")

                            val message = activity.getString(R.string.str_error_billing_pending)
                            ToastUtil.showMessage(activity, message, null)
                            sendBillingStartBroadcast() //-- 대기상태로 빠졌을경우 toast를 보여주고 바로 빌링을 시작한다.
                        }
                    }
                }
            }
            // No broadcast is sent on this path, so the stop sent by startBilling is not followed
            // by a start.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                AppLogger.log("onPurchasesUpdated() - USER_CANCELED")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                AppLogger.log("onPurchasesUpdated() - ITEM_ALREADY_OWNED")
                if (billingClient != null) {
                    // Reads owned one-time items synchronously from the client.
                    val purchasesResult = billingClient!!.queryPurchases(BillingClient.SkuType.INAPP)
                    val ownedPurchases = purchasesResult.purchasesList
                    if (ownedPurchases != null && ownedPurchases.isEmpty() == false) {
                        // As above, only the first owned purchase is handled, whichever product it
                        // is.
                        ownedPurchases[0].let {
                            AppLogger.log("queryPurchasesAsync() purchase originalJson=" + it.originalJson)
                            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                AppLogger.log("queryPurchasesAsync() - purchaseState PURCHASED")
                                consumePurchase(it)
                            } else {
                                AppLogger.log("queryPurchasesAsync() - purchaseState PENDING")

                                val message = activity.getString(R.string.str_error_billing_pending)
                                ToastUtil.showMessage(activity, message, null)
                                // Acknowledged only when pending and not yet acknowledged; the
                                // empty listener ignores the result.
                                if (!it.isAcknowledged) {
                                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(it.purchaseToken)
                                        .build()
                                    billingClient?.acknowledgePurchase(acknowledgeParams) { }
                                }
                                sendBillingStartBroadcast()
                            }
                        }
                    }
                }
            }
            else -> {
                // Handle any other error codes.
                val message = String.format(activity.getString(R.string.str_error_billing_purchases_fail), billingResult.responseCode)
                // Shown without any action, and no start broadcast follows on this path.
                ToastUtil.showMessage(activity, message, null)

                try {
                    val firebaseParam = Bundle()
                    // The code is stored as text; for example, response code 3 becomes "code 3".
                    firebaseParam.putString("error", "code " + billingResult.responseCode)
                    val timeStamp = SimpleDateFormat("MMddHHmmss", Locale.KOREA).format(
                        Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).timeInMillis)
                    firebaseParam.putString("timestamp", timeStamp)

                    (activity.application as TrotPickApplication).analytics.logEvent("purchase_google_error", firebaseParam)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                AppLogger.log("onPurchasesUpdated() got unknown resultCode:" + billingResult.responseCode)
            }
        }
    }

    /**
     * 사용자 설정값을 전송
     * @param isAutoLogin
     * @param isPush
     * @param isPushEvent
     */
    @SuppressLint("CheckResult")
    fun sendAppSettings(
        isAutoLogin: String, isPush: String, isPushEvent: String
    ) {
        // Same guards as loginUser: no member id or a closing activity means no request.
        val memberId = getMemberId()
        if (activity.isFinishing || TextUtils.isEmpty(memberId)) {
            return
        }

        // The flags are sent encrypted in the order auto-login, push-event, push, which differs
        // from this method's parameter order.
        networkModule.api
            .startAppSetting("",
                memberId, SecurityAes.encrypt(isAutoLogin), SecurityAes.encrypt(isPushEvent), SecurityAes.encrypt(isPush))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe {
                ToastUtil.showLoading(activity)
            }
            .doFinally { ToastUtil.hideLoading() }
            .subscribe({ response ->
                if (activity.isFinishing) {
                    return@subscribe
                }
                if (response.isSuccess()) {
                    AppLogger.d("startAppSettingApi isSuccess")
                } else {
                    //-- 60: 탈퇴 회원
                    if (response.code == 60) {
                        ToastUtil.showAlert(activity, activity.getString(R.string.str_api_fail_disjoin), false, { activity.finish() })
                    } else {
                        //-- 40: 시스템 점검
                        if (response.code == 40) {
                            val message = (response.message ?: "") + "\n\n" + (response.subMessage ?: "")
                            ToastUtil.showDialog(activity, "시스템 점검", message, false, "", activity.getString(R.string.str_common_confirm), null, { activity.finish() })
                        }
                        else {
                            // Other failure codes are only logged; no response here changes the
                            // stored preferences.
                            AppLogger.d("startAppInfoApi fail=" + response.code)
                        }
                    }
                }
            }, { e ->
                AppLogger.d("startAppInfoApi fail=" + e.message)
                e.printStackTrace()
            })
    }

    /**
     * From Android 7.0 on, FileProvider returns a content URI, which needs a provider with the
     * authority packageName plus .fileprovider declared for the app; older versions get a plain
     * file URI.
     */
    fun getImageUri(imageFile: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                activity,
                activity.packageName + ".fileprovider",
                imageFile)
        } else {
            Uri.fromFile(imageFile)
        }
    }

    /**
     * Skipped once the activity is finishing; the intent carries only the action and no extras.
     */
    fun sendBillingStartBroadcast() {
        if (activity.isFinishing == false) {
            activity.sendBroadcast(Intent("com.rallator.trotpick.PREV_BILLING_START"))
        }
    }

    /**
     * Sent at the start of every startBilling call, before billing readiness is checked.
     */
    fun sendBillingStopBroadcast() {
        if (activity.isFinishing == false) {
            activity.sendBroadcast(Intent("com.rallator.trotpick.PREV_BILLING_STOP"))
        }
    }
}
