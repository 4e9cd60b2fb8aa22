/*
 * Forwards to android.util.Log at debug, info, warn and error levels, with variants that also take
 * a Throwable.
 */
package com.syvitia.util

import android.util.Log

/**
 * 日志工具类，输出到 android.util.Log
 */
object LogUtils {

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        // A null message is logged as an empty string, because Log rejects a null message.
        Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        Log.w(tag, msg ?: "")
    }

    @JvmStatic
    fun w(tag: String?, msg: String?, tr: Throwable?) {
        Log.w(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?) {
        Log.e(tag, msg ?: "", tr)
    }
}
