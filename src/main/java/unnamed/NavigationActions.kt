/*
 * Singleton of fixed values behind functions: bridge action codes, startup and update result
 * codes, and server error codes. instance gives Java callers a static field holding the object,
 * and trackMemberLookup does nothing.
 */
package unnamed

/** Getters of the codes their call sites use next (bridge actions, startup results, server codes). */
object NavigationActions {
    @JvmField
    val instance = this

    fun goToMain() = 101
    fun goToVote() = 111
    fun goToFavorite() = 121
    fun goToCharge() = 131
    fun goToSetting() = 142
    fun logout() = 160
    fun showChargeOffer() = 161
    fun openInternal() = 163
    fun openExternal() = 164
    fun loginSuccess() = 165
    fun sendStarpick() = 166
    fun sendCertification() = 167
    /**
     * These two come from Const rather than literals, so they follow whatever values Const
     * declares.
     */
    fun showLoading() = Const.RALLATOR_WEBVIEW_SHOW_PROGRESS
    fun showToast() = Const.RALLATOR_WEBVIEW_SHOW_TOAST
    fun disjoin() = 170
    fun deleteCookie() = 172

    fun trackPermissionShown() = 2001
    fun trackOptionalUpdate() = 2002
    fun trackForceUpdate() = 2003
    fun trackNoUpdate() = 2004
    fun trackAppInfoFail() = 40
    fun trackTokenRegistration() = "And"

    fun trackMemberLookup() {}
    fun trackBillingFailure() = 60
    fun trackError31() = 31
    fun trackError32() = 32
    fun trackError34() = 34
    fun trackError35() = 35
    fun trackError42() = 42
}
