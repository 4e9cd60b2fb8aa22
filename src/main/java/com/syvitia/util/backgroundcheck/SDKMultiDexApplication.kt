/*
 * Counts activities that are started but not yet stopped, using lifecycle callbacks registered in
 * onCreate; isForeground reports whether that count is above 0. The count lives in the companion
 * object, so there is one value for the whole process.
 */
package com.syvitia.util.backgroundcheck

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.multidex.MultiDexApplication

/**
 * 支持 MultiDex 的 Application 基类，并通过 Activity 生命周期回调跟踪应用处于前台还是后台：
 * 至少有一个已 start 未 stop 的 Activity 时为前台。
 */
open class SDKMultiDexApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Reset before registering, so the count begins from this Application's own callbacks.
        startedActivities = 0
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                // The guard keeps the count at 0 if a stop arrives with no matching start.
                if (startedActivities > 0) {
                    startedActivities--
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    companion object {
        @Volatile
        private var startedActivities = 0

        /**
         * 应用是否在前台（没有 SDKMultiDexApplication 时总是 false）
         */
        @JvmStatic
        fun isForeground(): Boolean {
            // E.g. A starts (1), B starts (2), A stops (1): still foreground; B stops (0):
            // background.
            return startedActivities > 0
        }
    }
}
