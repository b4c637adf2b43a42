/*
 * Singleton of fixed values: Int properties for tab codes and a request code, and functions
 * returning action strings, result codes and preference keys. instance exposes the object itself
 * as a static field for Java callers, and logUrlRequest does nothing.
 */
package unnamed

import android.os.Build

/** Getters of the constants their call sites use next (tab codes, bridge actions, pref keys). */
object EventTracker {
    @JvmField
    val instance = this

    val typeHome = 101
    val typeVote = 111
    val typeFavorite = 121
    val typeCharge = 131
    val typeAll = 141
    val requestCodeStore = 1002

    fun logUrlRequest() {}

    fun trackGoToMain() = "goToMain"
    fun trackGoToVote() = "goToVote"
    fun trackGoToFavorie() = "goToFavorie"
    fun trackGoToCharge() = "goToCharge"
    fun trackGoToSetting() = "goToSetting"
    fun trackLogout() = "logout"
    fun trackShowChargeOffer() = "showChargeOffer"
    fun trackOpenInternal() = "openInternal"
    fun trackOpenExternal() = "openExternal"
    fun trackDisjoin() = "disjoin"
    fun trackDeleteCookie() = "deleteCookie"

    fun trackResultReceived() = 2001
    fun trackPermissionPath() = 2004
    fun trackDefaultPath() = 2002
    fun trackUpdatePath() = 2003
    fun trackRequestCheck() = 60
    fun trackCodeCheck() = 2888
    fun trackExitPath() = 2999
    /**
     * Returns the platform's Android O API level constant, not a code of its own.
     */
    fun trackStartupCheck() = Build.VERSION_CODES.O

    fun trackVersionCheck() = "show_permission"
    fun trackFcmToken() = "fcm_token"
    fun trackCacheAccess() = "billing_api_purchase_list"
    fun trackMemberIdRead() = "billing_member_id"
}
