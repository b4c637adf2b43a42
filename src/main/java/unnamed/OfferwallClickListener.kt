/*
 * Click listener that maps index 0 to 2 to a string resource id and passes that id to the
 * callback; any other index throws ArrayIndexOutOfBoundsException.
 */
package unnamed

import android.view.View
import com.rallator.trotpick.R

/** Hands the chosen offerwall (0 Adpopcorn, 1 Eltetec, 2 Tnk) to click as its name's string id. */
class OfferwallClickListener(private val index: Int, private val click: (Int) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        click(intArrayOf(R.string.str_offerwall_adpopcorn, R.string.str_offerwall_eltetec, R.string.str_offerwall_tnk)[index])
    }
}
