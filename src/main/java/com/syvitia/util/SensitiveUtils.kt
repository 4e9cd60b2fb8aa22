/*
 * Masks the values of secret-looking parameters in text; null comes back unchanged.
 */
package com.syvitia.util

/**
 * 敏感信息处理：把文本中 key、token、签名等参数的值替换成 ***
 */
object SensitiveUtils {

    private val SENSITIVE_PARAM = Regex("(?i)((?:access_?key|signed_key|secret_?key|token|sign|password)=)[^&\\s]+")

    fun process(value: String?): String? {
        if (value == null) {
            return null
        }
        // E.g. "Token=abc&x=1" becomes "Token=***&x=1"; key matching ignores case, and the value
        // ends at '&' or whitespace.
        return SENSITIVE_PARAM.replace(value, "$1***")
    }
}
