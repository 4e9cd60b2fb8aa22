/*
 * Percent-encodes one value as UTF-8 form data, so a space becomes '+' rather than %20.
 */
package com.syvitia.util

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * 参数值的 URL 编码（UTF-8，application/x-www-form-urlencoded 规则）
 */
object IGGURLEncoder {

    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun encode(value: String): String {
        return URLEncoder.encode(value, "UTF-8")
    }
}
