/*
 * Hosts a store page in a custom WebView and answers that view's action callbacks. It shows
 * progress, toasts and JavaScript dialogs, opens and closes popup windows, sends URLs to other
 * apps or back to the caller, and runs an image picker for file inputs. onCreate picks the start
 * URL and wires up the listener and bridge, and onRallaTorWebAction dispatches on the action id.
 * The file chooser spans three calls: the action stores filePathCallback, the permission check or
 * onRequestPermissionsResult calls startFileChooser, and onActivityResult answers and clears the
 * callback. cameraImageUri carries the camera's output location from startFileChooser to
 * onActivityResult.
 */
package com.rallator.trotpick.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.rallator.trotpick.R
import com.rallator.trotpick.utils.JniLibUtil
import com.rallator.trotpick.widget.webview.RallaTorWebView
import kotlinx.android.synthetic.main.activity_webstore.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.BaseActivity
import unnamed.Const
import unnamed.ExtraKeys
import unnamed.JavascriptBridge
import unnamed.ToastUtil
import unnamed.TrotPickPresenter
import unnamed.WebActionListener

class WebStoreActivity : BaseActivity(), WebActionListener {
    lateinit var trotPickPresenter: TrotPickPresenter
    lateinit var jniLibUtil: JniLibUtil
    /**
     * Pending callback of a page's file input; only one is kept, and it is answered with URIs or
     * null and then cleared so it is not called twice.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Where the camera app is told to write its photo; used as the result when the chooser returns
     * no data URI.
     */
    var cameraImageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webstore)

        trotPickPresenter = TrotPickPresenter(this)
        jniLibUtil = JniLibUtil()

        // The default URL comes from JniLibUtil; a STORE_URL extra in the launching intent
        // overrides it.
        var url = jniLibUtil.getStoreWebUrl()

        if (intent != null) {
            val storeUrl = intent.getStringExtra(ExtraKeys.STORE_URL)

            if (storeUrl != null) {
                url = storeUrl
            }
        }

        webstore_view_store.setOnRallaTorWebViewActionListener(this)
        // Pages can call JavascriptBridge under the name trotpick_bridge; popup WebViews get the
        // same bridge under the same name.
        webstore_view_store.addJavascriptInterface(JavascriptBridge(this), "trotpick_bridge")

        val cookieManager = CookieManager.getInstance()
        // Logs only whether a cookie exists for the URL, not its value.
        AppLogger.d("WebStoreActivity cookie=" + (cookieManager.getCookie(url) != null))
        cookieManager.setAcceptCookie(true)
        // This setting is per WebView, so it covers webstore_view_store only.
        cookieManager.setAcceptThirdPartyCookies(webstore_view_store, true)

        webstore_view_store.loadUrl(url)
    }

    fun startFileChooser() {
        // A fresh image file is created on every launch, so each camera shot gets its own target
        // URI.
        cameraImageUri = trotPickPresenter.getImageUri(trotPickPresenter.createImageFile())
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)

        val pickIntent = Intent(Intent.ACTION_PICK)
        pickIntent.type = MediaStore.Images.Media.CONTENT_TYPE
        pickIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        // The gallery pick is the main choice, and the camera capture is offered as an extra
        // initial intent in the same chooser, with an empty title.
        val chooserIntent: Intent = Intent.createChooser(pickIntent, "")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))
        startActivityForResult(chooserIntent, Const.REQUEST_FILE_CHOOSER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Const.REQUEST_FILE_CHOOSER) {
            if (resultCode == RESULT_OK) {
                // A capture written to EXTRA_OUTPUT can come back with null data or no URI, so the
                // intent is filled with cameraImageUri before parseResult turns it into a URI
                // array.
                val intent = data ?: Intent()
                if (intent.data == null) {
                    intent.data = cameraImageUri
                }
                filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
            } else {
                // Cancel or failure answers null, so the page's file input can open a chooser
                // again.
                filePathCallback?.onReceiveValue(null)
            }
            filePathCallback = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Popup WebViews added as children are removed before the main WebView is destroyed.
        webstore_view_store.removeAllViews()
        webstore_view_store.destroy()
    }

    /**
     * The Boolean goes back to RallaTorWebView: true for every action, except the SHOULDURL paths
     * that return false.
     */
    override fun onRallaTorWebAction(actionId: Int, msg: String?, extra: Any?): Boolean {
        // Progress is hidden before every action unless the activity is finishing; SHOW_PROGRESS
        // shows it again when extra is true.
        if (!isFinishing) {
            ToastUtil.hideProgress()
        }
        when (actionId) {
            Const.RALLATOR_WEBVIEW_SHOW_PROGRESS -> {
                // extra must be a Boolean here; any other type throws ClassCastException.
                if (extra as Boolean) {
                    ToastUtil.showProgress(this)
                }
            }
            Const.RALLATOR_WEBVIEW_SHOW_TOAST -> {
                ToastUtil.showToast(this, msg!!)
            }
            Const.RALLATOR_WEBVIEW_JS_ALERT -> {
                // The alert is posted to the main thread, and its button confirms the JsResult
                // passed in extra.
                CoroutineScope(Dispatchers.Main).launch {
                    if (msg != null) {
                        ToastUtil.showAlert(this@WebStoreActivity, msg, View.OnClickListener { (extra as JsResult).confirm() })
                    }
                }
            }
            Const.RALLATOR_WEBVIEW_JS_CONFIRM ->
                if (msg != null) {
                    // Both buttons settle the dialog: the first listener cancels through
                    // JsResultClickListener with action 0, and the second confirms.
                    ToastUtil.showConfirm(
                        this,
                        msg,
                        JsResultClickListener(action = 0, jsResult = extra), View.OnClickListener {
                            (extra as JsResult).confirm()
                        })
                }
            Const.RALLATOR_WEBVIEW_SHOW_NEW_WINDOW -> {
                // Each popup gets its own RallaTorWebView with the same listener and bridge, added
                // as a full-size child over the main view.
                val newWebView = RallaTorWebView(this)
                newWebView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                newWebView.setOnRallaTorWebViewActionListener(this)
                newWebView.addJavascriptInterface(JavascriptBridge(this), "trotpick_bridge")
                webstore_view_store.addView(newWebView)

                // extra is the window-creation Message; setting the transport's webView and
                // sending the message hands the new view to the WebView that asked for the window.
                val transport = extra as Message
                (transport.obj as WebView.WebViewTransport).webView = newWebView
                transport.sendToTarget()
            }
            Const.RALLATOR_WEBVIEW_CLOSE_NEW_WINDOW -> {
                // Removes the view only when the main view has children; extra is the closing
                // WebView, which is hidden, detached and destroyed.
                if (webstore_view_store.childCount > 0) {
                    (extra as WebView).also {
                        it.visibility = View.GONE
                        webstore_view_store.removeView(it)
                        it.destroy()
                    }
                }
            }
            Const.RALLATOR_WEBVIEW_SHOULDURL ->
                if (msg != null) {
                    try {
                        // URLs with the intent: scheme, the market scheme, listed app schemes or
                        // download markers go to other apps instead of loading; for example
                        // "tel:123" matches none and reaches the dial branch below.
                        if (msg.startsWith("intent:") || // 일반 intent 일때 처리
                            msg.contains("market://") || // 구글 플레이로 이동
                            msg.contains("vguard") || // 브이가드
                            msg.contains("droidxantivirus") ||
                            msg.contains("v3mobile") ||
                            msg.contains(".apk") || // 웹 다운로드 apk
                            msg.contains("mvaccine") ||
                            msg.contains("smartwall://") ||
                            msg.contains("nidlogin://") ||
                            msg.contains("kakaotalk://kakaopay/pg") || // 카카오톡
                            msg.contains("http://m.ahnlab.com/kr/site/download")
                        ) {
                            var intent: Intent? = null
                            try {
                                // parseUri reads intent: URIs and plain ones alike; adding
                                // BROWSABLE and clearing component and selector means no named
                                // component is launched directly.
                                intent = Intent.parseUri(msg, Intent.URI_INTENT_SCHEME)
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.component = null
                                intent.selector = null
                                startActivity(intent)
                                return true
                            } catch (e: Exception) {
                                println("error : ${e.printStackTrace()}")
                            }

                            // Reached only when parsing or launching threw; if a package name was
                            // parsed, the market is searched for it, and if parseUri threw, intent
                            // is null and nothing opens.
                            val packname = intent?.getPackage()
                            packname?.let {
                                // 구글마켓 검색
                                var uri: Uri = Uri.parse("market://search?q=pname:" + packname)
                                startActivity(Intent(Intent.ACTION_VIEW, uri))
                            }
                            // true is returned whether or not any app was launched.
                            return true
                        } else if (msg.contains(jniLibUtil.getHomeWebUrl()) ||
                            msg == jniLibUtil.getApiUrl() + "/"
                        ) {
                            // 홈 또는 API 루트 URL이면 그대로 종료
                        } else {
                            // The all-menu URL goes back to the caller as RESULT_OK with URL_STORE
                            // true and PATH set to the URL, and finish() below closes this screen.
                            if (msg.contains(jniLibUtil.getRealAllMenuWebUrl())) {  // 전체메뉴 URL이면 경로를 결과로 돌려주고 종료
                                var intent = Intent()
                                intent.putExtra(ExtraKeys.URL_STORE, true)
                                intent.putExtra(ExtraKeys.PATH, msg)
                                setResult(RESULT_OK, intent)
                            } else {
                                // tel: and mailto: open the dialer or the mail app and keep this
                                // screen open; any other URL returns false.
                                if (msg.contains("tel:")) {
                                    val intent = Intent()
                                    intent.action = Intent.ACTION_DIAL
                                    intent.data = Uri.parse(msg)
                                    startActivity(intent)
                                    return true
                                } else if (msg.contains("mailto:")) {
                                    val email = Intent(Intent.ACTION_SENDTO)
                                    email.data = Uri.parse(msg)
                                    startActivity(email)
                                    return true
                                } else
                                    return false
                            }
                        }

                        // Reached for the home URL, the API root plus "/" and the all-menu URL;
                        // only the all-menu case sets a result before closing.
                        finish()
                    } catch (e: Exception) {
                        // Any exception while routing is logged and false is returned, for example
                        // when no activity handles a dial intent.
                        AppLogger.d("ACTION_VIEW_SHOULDURL_WEBVIEW error : ${e.printStackTrace()}")
                        return false
                    }
                }
            Const.RALLATOR_WEBVIEW_SHOW_FILECHOOSER -> {
                // An earlier unanswered callback gets null before the new one replaces it.
                if (filePathCallback != null) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
                filePathCallback = extra as ValueCallback<Array<Uri>>

                // All three permissions must be granted; the loop stops at the first missing one
                // and requests the whole set.
                val permissions = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                var hasPermission = true
                for (permission in permissions) {
                    val ret = ContextCompat.checkSelfPermission(this, permission)
                    AppLogger.log("checkPermission ${permission}, ret=${ret}")
                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break
                    }
                }
                if (hasPermission) {
                    startFileChooser()
                } else {
                    // In this case the chooser is started from onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(
                        this,
                        permissions,
                        Const.PERMISSION_REQUEST_FILE_CHOOSER
                    )
                }
            }
        }

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            Const.PERMISSION_REQUEST_FILE_CHOOSER -> {
                // Checks each permission's current state instead of reading grantResults; any
                // missing one answers the callback with null and stops.
                for (permission in permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        filePathCallback?.onReceiveValue(null)
                        filePathCallback = null
                        return
                    }
                }
                // Starts the chooser only if a callback is still waiting.
                if (filePathCallback != null) {
                    startFileChooser()
                }
            }
            else ->
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Back walks the main WebView's history first and closes the screen only when there is none;
     * popup child views are not checked here.
     */
    override fun handleBackPress() {
        val webView = webstore_view_store
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }
}
