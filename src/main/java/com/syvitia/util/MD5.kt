/*
 * Computes an MD5 hex digest of a string.
 */
package com.syvitia.util

import java.security.MessageDigest

/**
 * MD5 摘要，输出 32 位小写十六进制（输入按 UTF-8 编码）
 */
class MD5 {

    fun getMD5ofStr(str: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        val builder = StringBuilder()
        for (b in digest) {
            // Masking with 0xff turns a negative byte into 0 to 255, so -1 prints as "ff" and not
            // as a sign-extended value.
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }
}
