/*
 * Configures a WebView with JavaScript, DOM storage and multiple windows, and forwards page,
 * error, JavaScript dialog, window and file chooser events to one WebActionListener. Each event
 * goes through action with a Const code, a URL or message, and the object the listener may need to
 * answer, such as a JsResult or the SSL handler. Where the platform uses a return value, the
 * listener's answer decides, and without a listener every event returns false.
 */
package com.rallator.trotpick.widget.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.util.AttributeSet
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import unnamed.Const
import unnamed.WebActionListener

/** The app's WebView: hands every page, window, dialog and chooser event to its WebActionListener. */
@SuppressLint("SetJavaScriptEnabled")
class RallaTorWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private var actionListener: WebActionListener? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Together with multiple-window support, this lets window.open reach onCreateWindow rather
        // than loading in this view.
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(true)
        webViewClient = Client()
        webChromeClient = ChromeClient()
    }

    fun setOnRallaTorWebViewActionListener(listener: WebActionListener?) {
        actionListener = listener
    }

    private fun action(code: Int, data: String?, extra: Any?): Boolean =
        actionListener?.onRallaTorWebAction(code, data, extra) ?: false

    // The String overloads are reached on every API level; onReceivedError only for the main frame.
    @Suppress("OVERRIDE_DEPRECATION")
    private inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            action(Const.RALLATOR_WEBVIEW_PAGE_STARTED, url, view)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            action(Const.RALLATOR_WEBVIEW_PAGE_FINISHED, url, view)
        }

        /**
         * False lets the WebView load the URL itself; true means the listener has handled it.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
            action(Const.RALLATOR_WEBVIEW_SHOULDURL, url, view)

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // If the listener does not claim the error, the default handling cancels the load.
            if (!action(Const.RALLATOR_WEBVIEW_SSL_ERROR, error.url, handler)) super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            action(Const.RALLATOR_WEBVIEW_PAGE_ERROR, failingUrl ?: "", description)
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        /**
         * Returning false lets the WebView show its own dialog; returning true requires the
         * listener to confirm or cancel result.
         */
        override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult): Boolean =
            action(Const.RALLATOR_WEBVIEW_JS_ALERT, message, result)

        override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult): Boolean =
            action(Const.RALLATOR_WEBVIEW_JS_CONFIRM, message, result)

        override fun onJsPrompt(view: WebView, url: String?, message: String?, defaultValue: String?, result: JsPromptResult): Boolean =
            action(Const.RALLATOR_WEBVIEW_JS_PROMPT, message, result)

        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean =
            action(Const.RALLATOR_WEBVIEW_SHOW_NEW_WINDOW, view.hitTestResult?.extra, resultMsg)

        override fun onCloseWindow(window: WebView) {
            action(Const.RALLATOR_WEBVIEW_CLOSE_NEW_WINDOW, null, window)
        }

        /**
         * Returning true obliges the listener to call filePathCallback once; false leaves the
         * chooser unopened.
         */
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean =
            action(Const.RALLATOR_WEBVIEW_SHOW_FILECHOOSER, null, filePathCallback)
    }
}
