package com.ixsarex.yuanke.utils

import java.security.MessageDigest

object MD5 {
    /** Lowercase hex MD5 of the UTF-8 bytes. */
    fun encryptMD5(str: String): String =
        MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }
}
