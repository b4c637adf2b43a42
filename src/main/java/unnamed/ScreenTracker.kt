/*
 * Singleton of fixed strings: intent extra keys, link type values, hosts, fragment tags and
 * preference keys. Some are taken from ExtraKeys and PreferenceUtil, so the same text is used
 * where a value is written and where it is read. instance is a static field for Java callers.
 */
package unnamed

/** Getters of the extra keys, link values and tags their call sites use next. */
object ScreenTracker {
    @JvmField
    val instance = this

    val paramType = "type"
    val paramUrl = "url"
    val paramPath = ExtraKeys.PATH
    val linkTypeVote = "1"
    val linkTypeFavorite = "2"
    val linkTypeCharge = "10"
    val linkTypeAll = "3"
    val linkTypeWeb = "4"
    val hostStore = "store"
    val hostMain = "main"
    val tagSetting = "fragment_setting"
    val tagMainHome = "main_home"
    val tagMainSubmenu = "main_submenu"
    val keyStartWebUrl = "start_weburl"
    val keyStartWebType = "start_webtype"
    val keyStartWebParam = "start_webparam"
    val keyStoreUrl = ExtraKeys.STORE_URL
    val keyBackMainHome = "back_mainhome"
    val keyReturnStore = ExtraKeys.URL_STORE

    fun logPrefOpen() = PreferenceUtil.FILE_NAME
    fun logPrefEdit() = "install_referrer"
    fun logReceive() = "com.rallator.trotpick.PREV_BILLING_START"
    fun logFilter() = "com.rallator.trotpick.PREV_BILLING_STOP"
    fun logBillingCheck() = "billing_member_id"

    fun trackPermissionCancel() = "show_permission"
    fun trackAutoLogin() = "isAutoLogin"
    fun trackMemberReset() = "memberid"
    fun trackPushReset() = "isPush"
    /**
     * These return the same strings as paramType and paramUrl.
     */
    fun trackTypeExtra() = paramType
    fun trackUrlExtra() = paramUrl
}
