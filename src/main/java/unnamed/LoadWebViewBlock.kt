/*
 * Launches a main-thread coroutine that waits one second, then clears the history of the
 * fragment's web view if the view still exists.
 */
package unnamed

import android.webkit.WebView
import com.rallator.trotpick.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Started after a tab's first page is reloaded: once that load has begun, the older history is cleared. */
object LoadWebViewBlock {
    @JvmStatic
    fun launch(fragment: WebViewFragment) {
        CoroutineScope(Dispatchers.Main).launch {
            // A destroyed view makes the lookup null and the call a no-op.
            delay(1000)
            (fragment.findCachedView(R.id.webview_view_web) as WebView?)?.clearHistory()
        }
    }
}
