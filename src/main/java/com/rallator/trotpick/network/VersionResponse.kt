/*
 * Gson target for the version file; isSuccess exposes the private success flag of its body.
 */
package com.rallator.trotpick.network

/** The version file: body.url holds the latest version name (compared with the app's). */
class VersionResponse(val body: Body) {
    class Body(private val success: Boolean, val code: Int, val url: String?, val title: String?, val message: String?) {
        fun isSuccess() = success
    }
}
