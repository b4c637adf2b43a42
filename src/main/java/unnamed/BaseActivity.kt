/*
 * Activity base that shows one page at a time in a single container and sends Back through an
 * overridable hook. Both push and add record a back stack entry named by the page's tag and run
 * the commit at once, so getDisplayedFragment returns the new page right after either call.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.rallator.trotpick.R
import org.koin.android.ext.android.get

/** Base of every screen: the fragment stack in R.id.main_layout_container and one back hook. */
open class BaseActivity : FragmentActivity() {

    /**
     * Null when the container is empty or holds a fragment that is not a BaseFragment.
     */
    fun getDisplayedFragment(): BaseFragment? =
        supportFragmentManager.findFragmentById(R.id.main_layout_container) as? BaseFragment

    /** Replaces the shown page; its tag names the back stack entry. */
    fun pushFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().replace(R.id.main_layout_container, fragment)
            .addToBackStack(fragment.pageName).commit()
        supportFragmentManager.executePendingTransactions()
    }

    /** Adds on top of the shown page, so one pop returns to it. */
    fun addFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().add(R.id.main_layout_container, fragment)
            .addToBackStack(fragment.pageName).commit()
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Back always goes through handleBackPress, so subclasses override that hook rather than
     * onBackPressed.
     */
    override fun onBackPressed() = handleBackPress()

    open fun handleBackPress() = super.onBackPressed()

    open fun popToHome(): Boolean = false

    open fun isSplashSkippable(): Boolean = false

    open fun exitApp() = finish()

    fun preferences(): PreferenceUtil = get()

    fun openStore() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
}
