/*
 * Routes numbered actions from the WebView layer into UI work. That work covers tab changes in
 * MainActivity, toasts and dialogs, stored login flags, external intents and decisions about
 * whether a URL loads. onRallaTorWebAction is the single entry point: it moves to the main thread,
 * checks connectivity, hides any progress indicator and then branches on actionId. Most branches
 * return true to mark the action handled; the URL-loading branch can return false so the WebView
 * loads the page itself. DialogClickListener ties each dialog button to the JsResult,
 * SslErrorHandler or presenter it must settle, and isTrustedUrl decides which URLs stay inside the
 * WebView and which go to another app.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import com.rallator.trotpick.R
import com.rallator.trotpick.TrotPickApplication
import com.rallator.trotpick.utils.JniLibUtil
import com.rallator.trotpick.view.activity.MainActivity
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.inject
import java.net.URISyntaxException
import java.net.URL

/**
 * Bound to a single activity; as the web action listener it receives every WebView callback that
 * needs UI work.
 */
class WebViewPresenter(activity: BaseActivity) : BasePresenter<WebViewContract>(),
    WebActionListener {
    /**
     * Nullable so it can be cleared; each action copies it into a local first and treats null as
     * already handled.
     */
    var activity: BaseActivity? = activity
    /**
     * Resolved lazily through Koin on first access; it supplies the home, vote, charge and API
     * base URLs that the URL-loading branch matches against.
     */
    val jniLibUtil: JniLibUtil by activity.inject()
    /**
     * Receives the member id and the three login flags written by action 165.
     */
    val preferenceUtil: PreferenceStore by activity.inject()
    private val gson: Gson

    init {
        gson = Gson()
    }

    /**
     * True means the action is consumed; for the URL-loading action, false tells the WebView to
     * load the URL normally. When called off the main thread, the returned value comes from
     * Handler.post and only says whether the re-dispatch was queued.
     */
    override fun onRallaTorWebAction(actionId: Int, data: String?, extra: Any?): Boolean {
        // JS-bridge calls come on the JavaBridge thread; their UI work is done on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) return Handler(Looper.getMainLooper()).post { onRallaTorWebAction(actionId, data, extra) }
        // Read after the thread hop so the re-posted call sees the field on the main thread.
        val activity = this.activity ?: return true
        val isNetworkConnected: Boolean = NetworkUtil.isNetworkConnected(activity)
        // With no connection the action is dropped, not retried; the dialog cannot be dismissed
        // (false argument) and its listener code 2 finishes the activity.
        if (!isNetworkConnected && !activity.isFinishing()) {
            ToastUtil.showDialog(
                activity,
                activity.getString(R.string.str_not_network_connect),
                false,
                DialogClickListener(2, this))
            return true
        }
        // Any earlier progress indicator is hidden before each action; only the page-started and
        // show-progress branches show it again.
        if (!activity.isFinishing()) {
            if (view != null) ToastUtil.hideProgress()
        }
        // These four IDs switch MainActivity's main web content and pass the raw data through; any
        // other activity type ignores them but the action still counts as handled.
        if (actionId == 101
            || actionId == 111
            || actionId == 121
            || actionId == 131
        ) {
            if (activity is MainActivity) activity.changeMainWeb(
                actionId,
                data
            )
            return true
        } else {
            if (actionId == 142) {
                if (activity is MainActivity) activity.showSettingFragment()
                return true
            } else if (actionId == 160 || actionId == 172) {
                // 160 and 172 both forward to the view with empty data; only 160 also shows a
                // toast.
                if (160 == actionId) ToastUtil.showToast(activity, R.string.str_logout_success)
                view?.onWebAction(
                    actionId,
                    ""
                )
                return true
            } else if (actionId == 170) {
                ToastUtil.showToast(activity, R.string.str_disjoin_success)
                view?.onWebAction(
                    actionId,
                    ""
                )
                return true
            } else if (actionId == 162) {
                return true
            } else if (actionId == 163) {
                // data!! throws NullPointerException when the page sends no data.
                view?.onWebAction(actionId, data!!)
                return true
            } else if (actionId == 164) {
                val contentUri: Uri = Uri.parse(data)
                val contentIntent: Intent = Intent(Intent.ACTION_VIEW, contentUri)
                // Only ActivityNotFoundException is caught, so a URI that no installed app handles
                // is printed and ignored.
                try {
                    activity.startActivity(contentIntent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            } else if (actionId == 165) {
                // data must be a JSON login response; Gson maps it to LoginResponse before
                // anything is stored.
                AppLogger.log("parseLoginData loginData=" + data!!)
                val loginRsp: LoginResponse =
                    gson.fromJson(
                        data,
                        LoginResponse::class.java
                    )
                preferenceUtil.put("memberid", loginRsp.data.memberId)
                // Any value other than "Y" is stored as false.
                preferenceUtil.put(
                    "isPush",
                    loginRsp.data.isPush.equals("Y")
                )
                preferenceUtil.put(
                    "isPushEvent",
                    loginRsp.data.isPushEvent.equals("Y")
                )
                preferenceUtil.put(
                    "isAutoLogin",
                    loginRsp.data.isAutoLogin.equals("Y")
                )
                // Sent after the member id and flags are written, and before the success toast.
                view?.onWebAction(
                    165,
                    ""
                )
                ToastUtil.showToast(activity, R.string.str_login_success)
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_SHOW_PROGRESS) {
                // extra must be a Boolean; false shows nothing because the progress was already
                // hidden above.
                val isVisible: Boolean = extra as Boolean
                if (isVisible) ToastUtil.showProgress(activity)
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_SHOW_TOAST) {
                ToastUtil.showToast(activity, data!!)
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_JS_ALERT) {
                // The dialog is built in a later main-loop turn; its single button confirms the
                // JsResult from extra, which lets the page's alert call return.
                CoroutineScope(Dispatchers.Main).launch {
                    if (view != null) {
                        data?.let { ToastUtil.showDialog(activity, it) { (extra as JsResult).confirm() } }
                    }
                }
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_JS_CONFIRM) {
                if (view == null || data == null) return true
                // Listener 3 cancels and listener 4 confirms the same JsResult passed in extra.
                ToastUtil.showDialog(
                    activity,
                    data, DialogClickListener(3, extra), DialogClickListener(4, extra)
                )
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_SHOW_NEW_WINDOW) {
                // Popup targets that fail the trust check open in another app through ACTION_VIEW;
                // trusted targets, or null data, go to the view with extra, which must then be
                // non-null.
                if (data != null && !isTrustedUrl(data)) {
                    val intent: Intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(data)
                    activity.startActivity(intent)
                    return true
                }
                view?.onWebAction(actionId, extra!!)
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_CLOSE_NEW_WINDOW) {
                view?.onWebAction(actionId, extra!!)
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_PAGE_STARTED) {
                // Shown at each page start; the hide at the top of the next action clears it.
                if (!activity.isFinishing) {
                    if (view != null) ToastUtil.showProgress(activity)
                }
                try {
                    if (TextUtils.isEmpty(data)) return true
                    // Logs an analytics event only when the URL contains the charge base URL and
                    // also carries charge.php?p=3; exceptions from these lookups are printed and
                    // the action still counts as handled.
                    if (data!!.contains(jniLibUtil.getChargeWebUrl()) && data.contains("charge.php?p=3")) {
                        val bundle: Bundle = Bundle()
                        (activity.application as TrotPickApplication).analytics.logEvent(
                            "purchase_page_open", bundle
                        )
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_PAGE_FINISHED) {
                // Nothing to do here because the progress indicator was already hidden at the top.
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_SHOULDURL) {
                if (TextUtils.isEmpty(data)) return false
                // intent: URIs are parsed into an Intent; when parsing fails, the load is blocked
                // and nothing opens.
                if (data!!.startsWith("intent:")) {
                    val intent: Intent = try {
                        Intent.parseUri(data, Intent.URI_INTENT_SCHEME)
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                        return true
                    }
                    // With BROWSABLE added and the component and selector cleared, only activities
                    // that accept browsable links can receive the intent, not a component named in
                    // the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    try {
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Without a package there is no store page to open.
                        val url = "https://play.google.com/store/apps/details?id=" + (intent.getPackage() ?: return true)
                        val uri: Uri = Uri.parse(url)
                        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                    return true
                } else if (data.contains("market://")) {
                    try {
                        val intent: Intent = Intent(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse(data))
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                } else if (data.contains(jniLibUtil.getHomeWebUrl()) || data == jniLibUtil.getApiUrl() + "/") {
                    if (activity.isFinishing()) return false
                    if (activity is MainActivity) {
                        if (activity.isHomeTabSelected()) return false
                        else {
                            // The outer coroutine on Default only starts a child on Main, so
                            // popToHome runs after this method has returned true.
                            CoroutineScope(Dispatchers.Default).launch {
                                launch(Dispatchers.Main) {
                                    activity.popToHome()
                                }
                            }
                            return true
                        }
                    }
                    return false
                } else if (data.contains(jniLibUtil.getVoteWebUrl())) {
                    // The URL constructor throws MalformedURLException for a string it cannot
                    // parse, and nothing here catches it.
                    val dataUrl: URL = URL(data)
                    if (activity.isFinishing()) return false
                    if (activity is MainActivity) {
                        if (activity.isVoteTabSelected()) return false
                        else {
                            CoroutineScope(Dispatchers.Default).launch {
                                launch(Dispatchers.Main) {
                                    // Only the query string is passed on; for ".../vote?id=7" the
                                    // tab receives "id=7" under action 111, and null when there is
                                    // no query.
                                    activity.changeMainWeb(111, dataUrl.query)
                                }
                            }
                            return true
                        }
                    }
                    return false
                } else if (data.contains(jniLibUtil.getChargeWebUrl())) {
                    val dataUrl: URL = URL(data)
                    if (activity.isFinishing()) return false
                    if (activity is MainActivity) {
                        if (activity.isChargeTabSelected()) return false
                        else {
                            CoroutineScope(Dispatchers.Default).launch {
                                launch(Dispatchers.Main) {
                                    activity.changeMainWeb(131, dataUrl.query)
                                }
                            }
                            return true
                        }
                    }
                    return false
                } else if (activity is MainActivity && activity.openStoreUrl(data)) {
                    return true
                } else if (data.contains("tel:")) {
                    val intent: Intent = Intent()
                    intent.action = Intent.ACTION_DIAL
                    intent.data = Uri.parse(data)
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                } else if (data.contains("mailto:")) {
                    val intent: Intent = Intent()
                    // ACTION_SENDTO with a mailto: URI opens an email composer.
                    intent.action = Intent.ACTION_SENDTO
                    intent.data = Uri.parse(data)
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }
                try {
                    // An untrusted URL first closes the current popup through the view, then opens
                    // in another app. If extra is null there, the exception is caught below and
                    // the method returns false, so the URL loads in the WebView.
                    if (!isTrustedUrl(data)) {
                        view?.let {
                            // 외부브라우저
                            it.onWebAction(Const.RALLATOR_WEBVIEW_CLOSE_NEW_WINDOW, extra!!)
                        }
                        val intent: Intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(data)
                        activity.startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Trusted URLs, and URLs whose handling threw, load inside the WebView.
                return false
            } else if (actionId == Const.RALLATOR_WEBVIEW_SSL_ERROR) {
                // No dialog without a view; otherwise listener 0 cancels and listener 1 proceeds
                // with the SslErrorHandler from extra.
                if (view == null) return true
                ToastUtil.showDialog(
                    activity,
                    activity.getString(R.string.str_error_ssl_invalid),
                    DialogClickListener(0, extra), DialogClickListener(1, extra)
                )
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_SHOW_FILECHOOSER) {
                // The file chooser payload in extra is forwarded unchanged and must be non-null.
                view?.onWebAction(actionId, extra!!)
                return true
            } else if (actionId == Const.RALLATOR_WEBVIEW_JS_PROMPT) {
                // data must be a JSON object string, or JSONObject throws JSONException, which is
                // not caught here. For {"func":"getDeviceInfo"} the prompt is confirmed with a
                // JSON map of app version, "Android " plus the release, and model; any other func
                // gets an empty string so the page's prompt still returns.
                val jsonObj: JSONObject = JSONObject(data)
                val func: String = jsonObj.optString("func")
                if (!TextUtils.isEmpty(func) && func.contains("getDeviceInfo")) {
                    val resultMap: MutableMap<String, String> =
                        HashMap()
                    resultMap["appVersion"] = NetworkUtil.getAppVersion(activity)
                    resultMap["osVersion"] =
                        "Android " + Build.VERSION.RELEASE
                    resultMap["deviceName"] = Build.MODEL
                    AppLogger.log(
                        "resultMap=" + gson.toJson(resultMap)
                    )
                    (extra as JsPromptResult).confirm(
                        gson.toJson(
                            resultMap
                        )
                    )
                    return true
                } else {
                    (extra as JsPromptResult).confirm("")
                    return true
                }
            } else {
                // Unknown IDs are forwarded to the view; data!! requires non-null data.
                view?.onWebAction(
                    actionId,
                    data!!
                )
                return true
            }
        }
    }

    /**
     * Each code selects both the cast and the call on target: 0 and 1 cancel or proceed an SSL
     * error, 2 finishes the presenter's activity, 3 and 4 cancel or confirm a JS dialog. A target
     * of the wrong type throws ClassCastException on click.
     */
    private class DialogClickListener(private val action: Int, private val target: Any?) : View.OnClickListener {
        override fun onClick(v: View) {
            when (action) {
                0 -> (target as SslErrorHandler).cancel()
                1 -> (target as SslErrorHandler).proceed()
                2 -> (target as WebViewPresenter).activity?.finish()
                3 -> (target as JsResult).cancel()
                4 -> (target as JsResult).confirm()
            }
        }
    }

    /**
     * Before the suffix test, a dot is put in front of the host, so host "media.example" becomes
     * ".media.example" and matches, while "xmedia.example" becomes ".xmedia.example" and does not.
     * A null url or a URL without a host throws inside the try and yields false.
     */
    fun isTrustedUrl(url: String?): Boolean {
        try {
            val uri: Uri = Uri.parse(url)
            if ((".${uri.host!!}").endsWith(".app.service.example")
                || (".${uri.host!!}").endsWith(".media.example")
                || (".${uri.host!!}").endsWith(".twitter.com")
                || (".${uri.host!!}").endsWith(".nid.naver.com")
                || (".${uri.host!!}").endsWith(".yellow.contentsfeed.com")
                || (".${uri.host!!}").endsWith(".nicepay.co.kr")
                || (".${uri.host!!}").endsWith(".shinhancard.com")
                || (".${uri.host!!}").endsWith(".pg-reseller-web.kakao.com")
                || (".${uri.host!!}").endsWith(".hanacard.co.kr")
                || (".${uri.host!!}").endsWith(".vbv.nonghyup.com")
                || (".${uri.host!!}").endsWith(".citibank.co.kr")
                || (".${uri.host!!}").endsWith(".wooricard.com")
            ) {
                return true
            }
            // A URL that fails the host list still passes when its redirect_uri query parameter
            // points to a host under the media suffix.
            if (url!!.contains("redirect_uri")
                && (".${Uri.parse(uri.getQueryParameter("redirect_uri")).host}").endsWith(".media.example")
            ) {
                return true
            }
            // Also passes when the path contains dialog/oauth on that one exact host.
            if (uri.path!!.contains("dialog/oauth")
                && uri.host == "m.facebook.com"
            ) {
                return true
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
