/*
 * Reads the app's version name, compares version strings for update prompts, derives a device id
 * from ANDROID_ID and tests for signs of rooting. It holds no state; instance exists so Java can
 * call it as AppVersionUtil.instance.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import java.io.File
import java.util.UUID

/** App version, version comparison, device id and rooting checks (AppUtil and AppInfo are its other names). */
object AppVersionUtil {
    @JvmField
    val instance = this

    private val suPaths = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
        "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
        "/system/app/Superuser.apk", "/system/xbin/busybox"
    )
    private val rootingApps = arrayOf(
        "com.noshufou.android.su", "com.thirdparty.superuser", "eu.chainfire.supersu",
        "com.koushikdutta.superuser", "com.zachspong.temprootremovejb", "com.ramdroid.appquarantine",
        "com.topjohnwu.magisk"
    )

    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getVersionName(context: Context) = getAppVersion(context)

    fun getDeviceUUID(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // A name-based UUID of the ANDROID_ID bytes, so equal ids always map to the same UUID.
        return UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8)).toString()
    }

    /**
     * 0 when current is the latest or newer, 1 (optional update) when only the last part of latest
     * is higher, 2 (forced update) when an earlier part is higher. Parts are dot-separated numbers.
     */
    fun compareVersion(current: String, latest: String): Int {
        // Parts that are not numbers count as 0, and the shorter list is padded with zeros, so
        // "1.2" equals "1.2.0".
        val cur = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val new = latest.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val size = maxOf(cur.size, new.size)
        for (i in 0 until size) {
            val c = cur.getOrElse(i) { 0 }
            val n = new.getOrElse(i) { 0 }
            // "1.2.3" against "1.2.4" differs at the last part, giving 1; against "1.3.0" it
            // differs at index 1, giving 2; against an older "1.1.9" it gives 0.
            if (c != n) return if (n < c) 0 else if (i < size - 1) 2 else 1
        }
        return 0
    }

    fun isRootingDevice(): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }

    fun hasRootingApp(context: Context): Boolean = rootingApps.any {
        try {
            // Throws NameNotFoundException when the package is absent; any() stops at the first
            // installed one.
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}

typealias AppUtil = AppVersionUtil
typealias AppInfo = AppVersionUtil
