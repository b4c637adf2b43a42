// Stands in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic): the one synthetic
// view property of layout activity_webstore that WebStoreActivity uses.
package kotlinx.android.synthetic.main.activity_webstore

import android.app.Activity
import com.rallator.trotpick.R
import com.rallator.trotpick.widget.webview.RallaTorWebView

val Activity.webstore_view_store: RallaTorWebView
    get() = findViewById(R.id.webstore_view_store)
