/*
 * Because the button calls cancel rather than dismiss, an owner's OnCancelListener runs as well as
 * any dismiss listener.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View
import com.rallator.trotpick.R

/** Explains the storage and camera permissions; confirming cancels it, and the owner's cancel listener goes on. */
class PermissionDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_permission)
        findViewById<View>(R.id.dialog_permission_btn_confirm).setOnClickListener { cancel() }
    }
}
