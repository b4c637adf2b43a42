/*
 * Encrypts text with AES/CBC/PKCS5Padding under the JniLibUtil key and IV and returns single-line
 * Base64.
 */
package com.rallator.trotpick.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES/CBC/PKCS5 with the native library's key and IV, as Base64. */
object SecurityAes {
    @JvmStatic
    fun encrypt(text: String): String {
        val jniLibUtil = JniLibUtil()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The key must encode to 16, 24 or 32 bytes and the IV to 16, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(jniLibUtil.securityKey.toByteArray(), "AES"),
            IvParameterSpec(jniLibUtil.securityIv.toByteArray()))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
