/*
 * Holds a player's compliance switches and checks whether a moment falls outside an allowed daily
 * time window. checkViolation reads the instance's timestamp field rather than taking a time, so
 * callers must set timestamp first. It turns "H:mm" start and end strings into minutes of the day
 * and compares them with the timestamp's hour and minute in the device's default time zone. The
 * real-name mode starts as MODE_FORCE unless reassigned.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.util.LogUtils
import java.util.Calendar
import java.util.Date

class IGGComplianceStatus {
    companion object {
        const val TAG = "IGGComplianceStatus"
    }

    var isRealNameVerficationEnable = false//是否启用实名认证
    var realNameVerficationMode: RealnameMode
    var isGuestRestrictEnable = false //是否游客限制
    var isMinorsRestrictEnable = false //是否启用未成年限制
    //扩展字段
    var realNameVerificationResult: IGGRealNameVerificationResult? = null
    var timestamp: Long = 0

    init {
        this.realNameVerficationMode = RealnameMode.MODE_FORCE
    }

    enum class RealnameMode {
        MODE_GRACEFULLY,//优雅
        MODE_FORCE; //严格

        companion object {

            /**
             * Only the exact lowercase "force" yields MODE_FORCE; any other string, including
             * "Force", falls back to MODE_GRACEFULLY.
             */
            fun getMode(name: String): RealnameMode {

                if ("force" == name) {

                    return MODE_FORCE

                }

                return MODE_GRACEFULLY
            }
        }
    }

    /**
     * 是否在[from]与[to]之间
     *
     * @param from     从
     * @param to       至
     * @param timeStamp 当前时间
     */
    private fun isInDurationRestriction(from: String, to: String, timeStamp: Long): Boolean {
        var isContain = false
        val calendar = Calendar.getInstance()
        calendar.setTime(Date(timeStamp))
        // Minutes since local midnight, e.g. 13:45 gives 13 * 60 + 45 = 825.
        val minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        var from_minute: Int
        var to_minute: Int
        try {
            from_minute = getMinuteOfDay(from)
            to_minute = getMinuteOfDay(to)
        } catch (exception: NumberFormatException) {
            LogUtils.e(TAG, "", exception)
            return isContain
        }

        // getMinuteOfDay returns -1 for a wrong part count or an out-of-range value.
        if (from_minute < 0 || to_minute < 0) {
            return isContain
        }

        // 跨越零点的区间（截止不大于起始）
        if (to_minute <= from_minute) {
            // For 22:00 to 06:00 (1320 to 360), 03:00 (180) matches this branch, 23:00 (1380)
            // matches the next, and 12:00 (720) matches neither. When start equals end, every
            // minute matches.
            if (minuteOfDay >= 0 && to_minute >= minuteOfDay) {
                isContain = true
            } else if (from_minute <= minuteOfDay && minuteOfDay <= 24 * 60) {
                isContain = true
            }
        } else if (from_minute <= minuteOfDay && to_minute >= minuteOfDay) {
            isContain = true
        }
        return isContain
    }

    /**
     * 检测时间违规
     */
    fun checkViolation(time: IGGComplianceTimeRestriction?): Boolean {
        if (time == null) {
            LogUtils.d("IGGCompliance", "Unlimit time.")
            return false
        }
        return !isInDurationRestriction(time.start, time.end, timestamp)
    }

    /**
     * Accepts hours 0 to 24 and minutes 0 to 60 inclusive, so "24:00" gives 1440. A wrong number
     * of ":" parts gives -1, and non-numeric parts throw to the caller.
     */
    private fun getMinuteOfDay(timeformat: String): Int {
        val times = timeformat.split(":")
        if (times.size != 2) {
            return -1
        }
        var hour = times[0].toInt()
        if (hour < 0 || hour > 24) {
            return -1
        }
        val minute = times[1].toInt()
        if (minute < 0 || minute > 60) {
            return -1
        }
        return hour * 60 + minute
    }
}
