/*
 * Hosts a custom WebView screen and turns numeric callback ids from the page side into native
 * actions: login, billing, cookie clearing, popup windows, file picking, certification sharing and
 * an offerwall chooser. onActivityCreated builds the two presenters and wires the web view's
 * action listener and a JavaScript bridge to the web presenter. loadWebView then builds the start
 * URL from the fragment arguments. onResultEvent is the single dispatcher; popup windows are added
 * as child web views of the main one, and handleBackPressed and the close event remove them again.
 * The file-chooser and certification flows share fileChooserCallback and certificationData, which
 * decide what onRequestPermissionsResult resumes after permission request 1001.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.rallator.trotpick.R
import com.rallator.trotpick.widget.PickButton
import com.rallator.trotpick.widget.webview.RallaTorWebView
import com.igaworks.adpopcorn.IgawAdpopcorn
import com.igaworks.adpopcorn.IgawAdpopcornExtension
import com.eltetec.offerwall.EltetecOfferwall
import com.google.gson.Gson
import com.tnkfactory.ad.TnkSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder

class WebViewFragment : BaseFragment(), WebViewContract {

    /**
     * Both presenters are created in onActivityCreated; as lateinit properties they throw if
     * touched before that.
     */
    lateinit var webViewPresenter: WebViewPresenter
    lateinit var trotPickPresenter : TrotPickPresenter

    /**
     * Pending reply for the page's file input. Only one is kept: an earlier one is answered with
     * null before it is replaced, so the page is not left waiting on a dropped callback.
     */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null // web file chooser
    /**
     * Camera output target set in openImageChooser; onActivityResult uses it when the returned
     * intent carries no data.
     */
    var cameraImageUri: Uri? = null // web camera image upload

    /**
     * Raw JSON from event 167, kept so onRequestPermissionsResult can show the dialog once storage
     * permission arrives; the file-chooser path clears it so only one flow resumes.
     */
    var certificationData : String? = null
    var certificationDialog : CertificationDialog? = null

    var offerwallDialog : OfferwallDialog? = null

    @JvmField var webUrl: String? = null
    @JvmField var webType = 0
    var webParam: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // activity!! throws if the fragment is detached, and the cast requires the host to be a
        // BaseActivity.
        webViewPresenter = WebViewPresenter(activity!! as BaseActivity)
        webViewPresenter.attachView(this)

        trotPickPresenter = TrotPickPresenter(activity!! as BaseActivity)
        trotPickPresenter.attachView(this)

        // Without arguments the three fields keep their defaults: null URL, type 0 and null param.
        val args = arguments
        if (args != null) {
            webUrl = args.getString("start_weburl")
            webType = args.getInt("start_webtype")
            webParam = args.getString("start_webparam")
        }
        // The listener and the "trotpick_bridge" interface are set before loadWebView, so the
        // first page can already raise events and call the bridge.
        requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).setOnRallaTorWebViewActionListener(webViewPresenter)
        requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).addJavascriptInterface(JavascriptBridge(webViewPresenter), "trotpick_bridge")
        loadWebView()

        //Main 페이지에서만
        if (!TextUtils.isEmpty(pageName) &&
            pageName == "main_home"
        ) {
            //자동 로그인 체크되어 있으면 회원로그인
            val bAutologin = trotPickPresenter.isAutoLoginEnabled()
            // Auto-login runs only when the flag is on and a stored member id is non-empty.
            if (bAutologin) {
                val strId = trotPickPresenter.memberId
                if (!TextUtils.isEmpty(strId)) {
                    trotPickPresenter.loginUser("Y") //회원로그인
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_webview, container, false)

    /**
     * Teardown order: drop the pending chooser callback, remove popup children, destroy the web
     * view, clear the presenter's activity reference, then release the billing client.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        fileChooserCallback = null

        requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).removeAllViews()
        requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).destroy()
        webViewPresenter.activity = null

        trotPickPresenter.destroyBillingClient()
    }

    /**
     * Always returns true, so every id, known or not, is reported as handled.
     */
    override fun onResultEvent(callbackId: Int, resultData: Any): Boolean {
        when (callbackId) {
            // Ids 165 and 160 both log in and differ only in the flag passed: "Y" or "N".
            165 -> trotPickPresenter.loginUser("Y")

            160 -> trotPickPresenter.loginUser("N")

            172 -> CookieManager.getInstance().removeAllCookies(null)

            // Ids 170 and 60 share the same handler.
            170, 60 -> {
                trotPickPresenter.clearLoginInfo()
            }

            166 -> {
                trotPickPresenter.startBilling(resultData as String)
            }

            // resultData is the certification JSON, and any pending file chooser is cancelled
            // first. The dialog opens at once only if write-storage permission is already held;
            // otherwise request 1001 is made and onRequestPermissionsResult resumes from the
            // stored certificationData.
            167 -> {
                if (fileChooserCallback != null) {
                    fileChooserCallback?.onReceiveValue(null)
                    fileChooserCallback = null
                }
                certificationData = null
                certificationData = resultData as String

                //인증 자료 파일 저장
                val activity = activity!!
                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                var result = true
                // 안드로이드 6.0 이상일 경우 권한체크를 해야 합니다.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AppLogger.i("checkPermission GRANTED")

                    // 거부 되어 있는 상태라면 사용자에게 권한 요청을 합니다.
                    ActivityCompat.requestPermissions(activity, permissions, 1001)
                    result = false
                }

                if (result) {
                    showCertificationDialog(certificationData)
                }
            }

            // Popup request: a new full-size web view with the same listener and bridge is added
            // as a child of the main one, then handed back through the WebViewTransport in the
            // message; sendToTarget completes the popup creation, and without it the page's new
            // window gets no view.
            Const.RALLATOR_WEBVIEW_SHOW_NEW_WINDOW -> {
                val context = this.context!!
                val newWebView = RallaTorWebView(context)
                newWebView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                newWebView.setOnRallaTorWebViewActionListener(webViewPresenter)
                newWebView.addJavascriptInterface(JavascriptBridge(webViewPresenter), "trotpick_bridge")
                requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).addView(newWebView)

                val transportMsg = resultData as Message
                (transportMsg.obj as WebView.WebViewTransport).webView = newWebView
                transportMsg.sendToTarget()
            }

            // Acts only while the main web view has children; the closed view is hidden, removed
            // and destroyed in that order.
            Const.RALLATOR_WEBVIEW_CLOSE_NEW_WINDOW -> {
                if (requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).childCount > 0) {
                    val closedWebView = resultData as WebView
                    closedWebView.visibility = View.GONE
                    requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).removeView(closedWebView)
                    closedWebView.destroy()
                }
            }

            // Skipped while detached or when the connect-fail page is already displayed, so
            // repeated load failures add one ErrorDialogFragment rather than a stack of them.
            Const.RALLATOR_WEBVIEW_PAGE_ERROR -> {
                if (!isAdded || activity == null) {
                    return true
                }

                //현재 에러페이지이면 무시
                if ("weberror_connectfail" == (activity!! as BaseActivity).getDisplayedFragment()!!.pageName) {
                    return true
                }
                val fragment = ErrorDialogFragment()
                (activity!! as BaseActivity).addFragment(fragment)
            }

            // resultData is the URL to open; the calls run on the Main dispatcher because WebView
            // methods belong on the UI thread.
            163 -> {
                val url = resultData as String
                CoroutineScope(Dispatchers.Main).launch {
                    requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).reload()
                    requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).loadUrl(url)
                }
            }

            192 -> {

            }

            // Mirrors 167 in reverse: certificationData is cleared so the permission result opens
            // the chooser. Each of the three permissions is checked in turn, stopping at the first
            // missing one, and all three are then requested together under 1001.
            Const.RALLATOR_WEBVIEW_SHOW_FILECHOOSER -> {
                if (fileChooserCallback != null) {
                    fileChooserCallback?.onReceiveValue(null)
                    fileChooserCallback = null
                }
                certificationData = null
                fileChooserCallback = resultData as ValueCallback<Array<Uri>>

                //권한 체크.
                var allGranted = true
                val permissions = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )

                // 안드로이드 6.0 이상일 경우 권한체크를 해야 합니다.
                for (p in permissions) {
                    val context = this.context!!
                    val ret = ContextCompat.checkSelfPermission(context, p)
                    AppLogger.i("checkPermission $p, ret=$ret")

                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false
                        break
                    }
                }

                if (allGranted) {
                    openImageChooser()
                } else {
                    // 거부 되어 있는 상태라면 사용자에게 권한 요청을 합니다.
                    ActivityCompat.requestPermissions(activity!!, permissions, 1001)
                }
            }

            // The ?. call does nothing when the fragment is detached.
            2888 -> activity?.finish()

            // A previous offerwall dialog is dismissed before a new one is built, so only one is
            // on screen.
            161 -> {
                val strJson = resultData as String

                if (offerwallDialog != null)
                    offerwallDialog?.dismiss()

                offerwallDialog = OfferwallDialog(requireContext())

                offerwallDialog?.let { dialog ->
                    val click = { id: Int ->
                        offerwallDialog?.dismiss()

                        when (id) {
                            R.string.str_offerwall_adpopcorn -> {
                                // The member id is URL-encoded here and for Eltetec, but is passed
                                // raw to TnkSession.
                                IgawAdpopcorn.setUserId(requireContext(), URLEncoder.encode(trotPickPresenter.memberId, "utf-8"))
                                IgawAdpopcornExtension.openLegacyOfferWall(requireContext())
                                IgawAdpopcorn.setEventListener(requireContext(), AdpopcornEventListener())
                            }
                            R.string.str_offerwall_eltetec -> openEltetecOfferwall()
                            R.string.str_offerwall_tnk -> {
                                TnkSession.setUserName(requireContext(), trotPickPresenter.memberId)
                                TnkSession.showAdList(requireActivity())
                            }
                        }
                    }

                    // All three buttons share the click lambda, which dismisses the dialog and
                    // then branches on a string resource id.
                    dialog.findViewById<PickButton>(R.id.dialog_offerwall_btn_adpopcorn).setOnClickListener(OfferwallClickListener(0, click))
                    dialog.findViewById<PickButton>(R.id.dialog_offerwall_btn_eltetec).setOnClickListener(OfferwallClickListener(1, click))
                    dialog.findViewById<PickButton>(R.id.dialog_offerwall_btn_tnk).setOnClickListener(OfferwallClickListener(2, click))
                }
                offerwallDialog?.show()
            }
        }

        return true
    }

    /**
     * Popup children close first, the last-added one first, and each is destroyed; only when none
     * remain does the page go back one history step. Returns false only with no popup and no
     * history, leaving back handling to the host. Example: with two popups open, the first press
     * removes the child at index 1.
     */
    override fun handleBackPressed(): Boolean {
        var isConsumed = requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).canGoBack()

        val childCount = requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).childCount
        if (childCount > 0) {
            val child = requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).getChildAt(childCount - 1)
            requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).removeViewAt(childCount - 1)
            (child as? WebView)?.destroy()
            isConsumed = true
        } else {
            if (isConsumed) {
                requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).goBack()
            }
        }

        return isConsumed
    }

    /**
     * Initialises the singleton with the URL-encoded member id on every call, before launching its
     * activity.
     */
    fun openEltetecOfferwall() {
        EltetecOfferwall.getInstance().apply {
            init(requireContext(), "ELTETEC_PUBLISHER_KEY", URLEncoder.encode(trotPickPresenter.memberId, "utf-8"))
            setShowPermissionPopup(true)
            startEltetecOfferwallActivity(requireContext())
        }
    }

    /**
     * Only REQUEST_FILE_CHOOSER results are handled. A null intent is replaced by an empty one,
     * and missing data falls back to cameraImageUri because a camera capture returns none. The
     * callback is nulled afterwards so the page gets exactly one answer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Const.REQUEST_FILE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                val resultIntent = data ?: Intent()
                // 카메라 촬영 결과는 data가 없으므로 촬영 이미지 Uri를 사용
                if (resultIntent.data == null) {
                    resultIntent.data = cameraImageUri
                }
                fileChooserCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, resultIntent))
            } else {
                fileChooserCallback?.onReceiveValue(null)
            }
            fileChooserCallback = null
        }
    }

    /**
     * Re-checks each requested permission against the current grant state instead of reading
     * grantResults.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1001) {
            var allGranted = true

            // 거부한 부분이 있는지 확인한다.
            for (p in permissions) {
                val activity = activity!!
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }

            // With everything granted, a pending chooser takes priority; otherwise the
            // certification dialog reopens if data is stored. On denial only the chooser is
            // answered with null, and certificationData is kept.
            if (allGranted) {
                if (fileChooserCallback != null) {
                    openImageChooser()
                } else {
                    if (!TextUtils.isEmpty(certificationData)) {
                        showCertificationDialog(certificationData)
                    }
                }
            } else {
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = null
            }
        }
    }

    /**
     * Cookies, including third-party ones for this web view, are accepted; for a guest (empty
     * member id) all session and stored cookies are wiped before loading.
     */
    fun loadWebView() {
        val cookieManager = CookieManager.getInstance().apply {
            setAcceptCookie(true)

            // 서드파티 쿠키 사용 설정
            setAcceptThirdPartyCookies(requireView().findViewById<RallaTorWebView>(R.id.webview_view_web), true) // WebView
        }

        val strMemberId = trotPickPresenter.memberId
        if (TextUtils.isEmpty(strMemberId)) //비회원일 때는 로컬 쿠키 제거
        {
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookies(null)
        }

        val cookie = cookieManager.getCookie(webUrl)
        // Logs only whether a cookie exists for the URL, never its value.
        AppLogger.d("WebViewFragment cookie=" + if (TextUtils.isEmpty(cookie)) "none" else "present")

        // Type 101 takes the stored "install_referrer" as the parameter and blanks it so it is
        // used once; 131 starts the billing client; 141 sends the billing broadcast; other types
        // need no setup.
        when (webType) {
            101 -> {
                webParam = webViewPresenter.preferenceUtil.getString("install_referrer")
                webViewPresenter.preferenceUtil.putString("install_referrer", "")
                trotPickPresenter.sendBillingStartBroadcast()
                AppLogger.d("WebViewFragment ACTION_VIEW_PAGE_MAIN strLoadParam=$webParam")
            }

            131 -> {
                trotPickPresenter.startBillingClient()
            }

            141 -> {
                trotPickPresenter.sendBillingStartBroadcast()
            }
        }

        // With a parameter, the "subdepth_view" page POSTs it as the body, encoded by toByteArray
        // as UTF-8; other pages get it as a query string, e.g. webUrl "page" and webParam "a=1"
        // give "page?a=1". Without a parameter, webUrl loads as is.
        var loadUrl: String? = webUrl
        if (!TextUtils.isEmpty(webParam)) {
            if ("subdepth_view" == pageName) {
                requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).postUrl(webUrl!!, webParam!!.toByteArray())
                return
            }

            loadUrl = "$webUrl?$webParam"
        }

        requireView().findViewById<RallaTorWebView>(R.id.webview_view_web).loadUrl(loadUrl!!)
    }

    /**
     * 시스템 사진/카메라 선택 이밴트
     */
    fun openImageChooser() {
        // The image file and its Uri are made up front because the camera writes to that target
        // and onActivityResult falls back to cameraImageUri when the result has no data.
        val imageFile = trotPickPresenter.createImageFile()
        cameraImageUri = trotPickPresenter.getImageUri(imageFile)

        //카메라 처리
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)

        //사진 선택 처리
        val galleryIntent = Intent(Intent.ACTION_PICK)
        galleryIntent.type = "vnd.android.cursor.dir/image"
        galleryIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The gallery pick is the chooser's main target and the camera intent is added as an
        // initial intent, so both choices appear in one chooser.
        val chooserIntent = Intent.createChooser(galleryIntent, "")

        //chooser Intent의 extra intent 로 카메라 처리 intent를 추가
        val extraInitialIntents = arrayOf(cameraIntent)
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            extraInitialIntents
        ) // create chooser 인텐트의 extra intent 로 카메라 찍기 인텐트를 추가합니다.

        startActivityForResult(
            chooserIntent,
            Const.REQUEST_FILE_CHOOSER
        ) // startActivityForResult 로 액티비티 띄우기
    }

    /**
     * Parses the JSON into CertificationInfo; a parse exception shows a failure toast and no
     * dialog.
     */
    fun showCertificationDialog(certificationData : String?) {
        val parser = Gson()
        val info: CertificationInfo
        try {
            info = parser.fromJson(certificationData, CertificationInfo::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            ToastUtil.show(requireContext(), R.string.str_certification_data_fail)
            return
        }

        certificationDialog = CertificationDialog(requireContext(), object : CertificationCallback {
            override fun onResult(
                saveToGallery: Boolean,
                text: String?,
                certificationView : View
            ) {
                // A capture is saved when the gallery box is checked or text is present. Sharing
                // follows only when text is non-empty.
                if (saveToGallery || !TextUtils.isEmpty(text)) {
                    // 인증 화면 캡처 저장 후 밴드 앱으로 공유
                    trotPickPresenter.saveCapture(certificationView) { uri ->
                        ToastUtil.show(requireContext(), R.string.str_capture_save_success)

                        if (!TextUtils.isEmpty(text)) {
                            try {
                                // If the fixed share-target package has no launch intent, or the
                                // lookup throws, its market page opens instead and sharing stops.
                                if (requireActivity().packageManager.getLaunchIntentForPackage("com.nhn.android.band") == null) {
                                    requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.nhn.android.band")))
                                    return@saveCapture
                                }
                            } catch (e: Exception) {
                                requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.nhn.android.band")))
                                return@saveCapture
                            }

                            // The share intent is pinned to that one package and carries both the
                            // text and the saved image Uri.
                            val intent = Intent()
                            intent.setPackage("com.nhn.android.band")
                            intent.type = "image/*"
                            intent.putExtra(Intent.EXTRA_TEXT, text)
                            intent.putExtra(Intent.EXTRA_STREAM, uri)

                            //Android 7.0 (API 24) 이상부터 Uri에 대한 file access permission을 가진 app이 다른 app으로 Uri 전달시 적절한 권한 부여 flag추가
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.action = Intent.ACTION_SEND
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            } else {
                                intent.action = Intent.ACTION_SEND_MULTIPLE
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(uri))
                            }
                            requireActivity().startActivity(intent)
                        }
                    }
                }

                // The dialog is cancelled whether or not a capture was requested.
                certificationDialog?.cancel()
            }
        })

        certificationDialog!!.setInfo(info)
        certificationDialog!!.show()
    }
}
