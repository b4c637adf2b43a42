/*
 * Click listener that ignores which view was clicked and calls exitApp on the checker's activity.
 */
package unnamed

import android.view.View

/** Confirm on the maintenance dialog closes the app. */
class VersionDialogListener(private val checker: StartupChecker) : View.OnClickListener {
    override fun onClick(v: View) {
        checker.activity.exitApp()
    }
}
