/*
 * Writes every message to Logcat under the "TrotPick" tag, each method choosing a priority, with
 * log and debug both at debug level.
 */
package unnamed

import android.util.Log

/** The app's android.util.Log wrapper, one tag for every message. */
class AppLogger {
    fun log(msg: String) { Log.d(TAG, msg) }
    fun debug(msg: String) { Log.d(TAG, msg) }
    fun info(msg: String) { Log.i(TAG, msg) }
    fun verbose(msg: String) { Log.v(TAG, msg) }
    fun warn(msg: String) { Log.w(TAG, msg) }
    fun error(msg: String) { Log.e(TAG, msg) }

    companion object {
        private const val TAG = "TrotPick"

        @JvmField
        val instance = AppLogger()

        fun log(msg: String) = instance.log(msg)
        fun d(msg: String) = instance.debug(msg)
        fun debug(msg: String) = instance.debug(msg)
        fun i(msg: String) = instance.info(msg)
    }
}
