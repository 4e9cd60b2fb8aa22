/*
 * Exposes the SDK version held in a constant.
 */
package com.syvitia.util

/**
 * SDK 版本
 */
object VersionUtil {

    private const val IGG_SDK_VERSION = "1.0.0"

    fun getIGGSDKVersion(): String {
        return IGG_SDK_VERSION
    }
}
