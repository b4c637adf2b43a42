/*
 * Error half of the token registration subscription; with TokenSuccessConsumer it means
 * checkAppVersion runs after either outcome, so start-up reaches the version check.
 */
package unnamed

import io.reactivex.functions.Consumer

/** A failed push token registration is logged; start-up goes on to the version check. */
class TokenErrorConsumer(private val checker: StartupChecker) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        AppLogger.instance.error("registerPushToken fail " + e.message)
        checker.checkAppVersion()
    }
}
