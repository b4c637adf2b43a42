/*
 * One-method interface a caller implements to receive the certification dialog's result.
 */
package unnamed

import android.view.View

/** CertificationDialog's complete button: gallery checked, band text (null if unchecked), captured view. */
interface CertificationCallback {
    fun onResult(saveToGallery: Boolean, text: String?, certificationView: View)
}
