/*
 * Plain model class; its flags are kept as strings, not booleans.
 */
package unnamed

/** The loginSuccess page data: member id and its "Y"/"N" flags. */
class LoginResponse(val data: Data) {
    class Data(val memberId: String, val isPush: String, val isPushEvent: String, val isAutoLogin: String)
}
