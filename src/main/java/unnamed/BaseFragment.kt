package unnamed

import android.view.View
import androidx.fragment.app.Fragment

/** Base of the pages in BaseActivity's stack; backStageName, pageName and trackScreen are one tag. */
open class BaseFragment : Fragment() {

    lateinit var backStageName: String

    val pageName: String? get() = if (::backStageName.isInitialized) backStageName else null

    fun trackScreen(name: String) {
        backStageName = name
    }

    /** True when the page used the back press itself. */
    fun consumeBackPress(): Boolean = handleBackPressed()

    open fun handleBackPressed(): Boolean = false

    fun findCachedView(id: Int): View? = view?.findViewById(id)
}
