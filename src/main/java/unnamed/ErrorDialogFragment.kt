/*
 * Page that only inflates the web-error layout; its tag is fixed at construction, so pushFragment
 * and addFragment can name its back stack entry.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallator.trotpick.R

/** The connection-error page put over a web page that failed to load; Back leaves it. */
class ErrorDialogFragment : BaseFragment() {
    init {
        backStageName = "weberror_connectfail"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_weberror, container, false)
}
