/*
 * Wraps one private SharedPreferences file with string and boolean getters and setters; the put
 * overloads forward to the typed setters.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The app's one preference file, "trotpick_pref". Missing strings read "", missing flags false. */
open class PreferenceUtil(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * The elvis operator covers a null from getString, so callers always get a non-null string.
     */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""
    /**
     * apply makes the value visible to later reads at once and writes to disk in the background; a
     * null value removes the key.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun put(key: String, value: String?) = putString(key, value)
    fun put(key: String, value: Boolean) = putBoolean(key, value)
    fun contains(key: String): Boolean = prefs.contains(key)

    companion object {
        const val FILE_NAME = "trotpick_pref"
    }
}
