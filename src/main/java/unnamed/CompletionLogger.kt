package unnamed

/**
 * Completion callback for the version check request, and it only logs.
 */
object CompletionLogger : xw1 {
    override fun run() {
        AppLogger.instance.info("postAppVer complete")
    }
}
