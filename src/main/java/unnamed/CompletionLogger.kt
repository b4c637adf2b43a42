/*
 * Writes a log line when the app version request stream completes.
 */
package unnamed

import io.reactivex.functions.Action

object CompletionLogger : Action {
    override fun run() {
        AppLogger.instance.info("postAppVer complete")
    }
}
