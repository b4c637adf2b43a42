/*
 * Default routing for presenter results: both entry points pass their arguments through unchanged,
 * so a view overrides just onResultEvent.
 */
package unnamed

/**
 * What presenters report to their view: (code, data). Callers use onWebAction / handleVersionResult;
 * a view implements onResultEvent, and both calls reach it.
 */
interface WebViewContract {
    fun onWebAction(actionId: Int, data: Any): Boolean = onResultEvent(actionId, data)

    fun handleVersionResult(code: Int, data: Any): Boolean = onResultEvent(code, data)

    /**
     * Returning false by default marks every event unhandled in a view that overrides nothing.
     */
    fun onResultEvent(callbackId: Int, resultData: Any): Boolean = false
}
