package unnamed

/**
 * What presenters report to their view: (code, data). Callers use onWebAction / handleVersionResult;
 * a view implements any one of onResultEvent / handleResult / onActivityResult, and every call reaches it.
 */
interface WebViewContract {
    fun onWebAction(actionId: Int, data: Any): Boolean = onResultEvent(actionId, data)

    fun handleVersionResult(code: Int, data: Any): Boolean = onResultEvent(code, data)

    fun onResultEvent(callbackId: Int, resultData: Any): Boolean = handleResult(callbackId, resultData)

    fun handleResult(requestCode: Int, resultData: Any): Boolean = onActivityResult(requestCode, resultData)

    fun onActivityResult(requestCode: Int, resultData: Any): Boolean = false
}
