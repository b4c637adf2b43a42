/*
 * Connectivity check through ConnectivityManager's active network; isConnected is an alias, and
 * getAppVersion passes through to AppVersionUtil.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager

/** Network state check (NetworkUtil is its second name). */
object NetworkChecker {
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the chain yields null, which is not true, so it reads as not
        // connected.
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun isConnected(context: Context) = isNetworkConnected(context)

    fun getAppVersion(context: Context) = AppVersionUtil.getAppVersion(context)
}

typealias NetworkUtil = NetworkChecker
