/*
 * Reads the app's package name and version name from a Context.
 */
package com.syvitia.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * 应用包信息
 */
object DeviceUtil {

    fun getAppPackageName(context: Context): String {
        return context.packageName
    }

    /**
     * 应用的 versionName，取不到时为空串
     */
    fun getAppVersionName(context: Context): String {
        // A missing package and a null versionName both give an empty string.
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
