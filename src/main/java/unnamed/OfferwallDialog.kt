/*
 * Dialog showing the offerwall layout; its findViewById override asserts non-null, so a missing id
 * throws NullPointerException instead of returning null.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View
import com.rallator.trotpick.R

/** The charge offer chooser: one button per offerwall. */
class OfferwallDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_offerwall)
    }

    // Its buttons are always in the layout, so callers get them without a null check.
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!
}
