/*
 * Compile-time constants, so Kotlin callers inline the string values.
 */
package unnamed

/** Intent extra keys between MainActivity and WebStoreActivity. */
object ExtraKeys {
    const val STORE_URL = "store_url"
    const val URL_STORE = "returl_store"
    const val PATH = "path"
}
