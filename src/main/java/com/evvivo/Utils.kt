/*
 * Translates the SDK's key-usage, certificate-algorithm and hash enum values into fixed strings
 * that can be put into React Native maps. Each getter is a single when over one enum and never
 * throws.
 */
package com.evvivo

import cn.com.lorvatix.sdk.hke.util.Constants

object Utils {
    const val UNKNOWN = "UNKNOWN"

    val USAGE_NONE = "USAGE_NONE"
    val USAGE_SIGN = "USAGE_SIGN"
    val USAGE_ENCRYPT = "USAGE_ENCRYPT"
    val USAGE_SIGN_AND_ENCRYPT = "USAGE_SIGN_AND_ENCRYPT"

    /**
     * Any value not listed here resolves to USAGE_NONE, the same text as an explicit USAGE_NONE.
     */
    fun getKeyUsage(key: Constants.KEY_USAGE):String {
        return when(key) {
            Constants.KEY_USAGE.USAGE_NONE ->USAGE_NONE
            Constants.KEY_USAGE.USAGE_SIGN ->USAGE_SIGN
            Constants.KEY_USAGE.USAGE_ENCRYPT ->USAGE_ENCRYPT
            Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT ->USAGE_SIGN_AND_ENCRYPT
            else -> USAGE_NONE
        }
    }

    val RSA = "RSA"
    val SM2 = "SM2"
    /**
     * Unlisted CERT values give UNKNOWN, the same text as CERT.UNKNOWN.
     */
    fun getCert(key: Constants.CERT): String {
        return when (key) {
            Constants.CERT.UNKNOWN ->UNKNOWN
            Constants.CERT.RSA ->RSA
            Constants.CERT.SM2 ->SM2
            else -> UNKNOWN
        }
    }

    const val SHA1 = "SHA1"
    val SHA256 = "SHA256"
    val SM3 = "SM3"

    /**
     * Unlisted HASH values fall back to SHA1, so the returned text cannot tell them apart from a
     * real SHA1.
     */
    fun getHASH(key: Constants.HASH): String {
        return when (key) {
            Constants.HASH.SHA1 -> SHA1
            Constants.HASH.SHA256 -> SHA256
            Constants.HASH.SM3 -> SM3
            else -> SHA1
        }

    }
}
