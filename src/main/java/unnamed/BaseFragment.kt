/*
 * Page base whose tag may stay unset: pageName reads null instead of throwing while backStageName
 * is uninitialized.
 */
package unnamed

import android.view.View
import androidx.fragment.app.Fragment

/** Base of the pages in BaseActivity's stack; backStageName and pageName are one tag. */
open class BaseFragment : Fragment() {

    lateinit var backStageName: String

    val pageName: String? get() = if (::backStageName.isInitialized) backStageName else null

    /** True when the page used the back press itself. */
    open fun handleBackPressed(): Boolean = false

    /**
     * Null before the page's view is created or after it is destroyed.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)
}
