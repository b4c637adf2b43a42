/*
 * Success half of the registration subscription; it ignores the flag, so a token the back end
 * refused still leads to checkAppVersion.
 */
package unnamed

import io.reactivex.functions.Consumer

/** After the push token is sent, start-up goes on to the version check. */
class TokenSuccessConsumer(private val checker: StartupChecker) : Consumer<Boolean> {
    override fun accept(registered: Boolean) {
        checker.checkAppVersion()
    }
}
