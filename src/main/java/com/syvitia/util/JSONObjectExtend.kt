/*
 * Returns true when the key is missing, holds JSON null, or holds an empty string.
 */
package com.syvitia.util

import org.json.JSONObject

/**
 * JSONObject注入对象方法
 */

fun JSONObject.isNullOrEmpty(key:String):Boolean{
    if(isNull(key)) return true
    if("".equals(getString(key))) return true
    return false
}
