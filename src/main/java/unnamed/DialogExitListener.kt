/*
 * Click listener that finishes the held activity on any click, whatever action value it was built
 * with.
 */
package unnamed

import android.app.Activity
import android.view.View

/** Confirm of the intro's no-network (action 0) and copied-app (action 1) dialogs: both close the screen. */
class DialogExitListener(action: Int, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) = activity.finish()
}
