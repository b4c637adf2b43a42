/*
 * Runnable that calls navigateToMain on the held intro activity each time it runs.
 */
package unnamed

import com.rallator.trotpick.view.activity.IntroActivity

/** The intro's delayed half of the navigate-to-main handshake. */
class DelayedNavigation(private val activity: IntroActivity) : Runnable {
    override fun run() = activity.navigateToMain()
}
