/*
 * Rejects a packet when its event name matches any regular expression in the active name-filter
 * list, and accepts it otherwise. Each call takes the list from the general limit config, then
 * replaces it with the per-IGGID list when the proxy's current IGGID is listed.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LogUtils
import java.util.regex.Pattern

class EventNameFilter(
        val proxy: IGGEventCollectionCompatProxy,
        val eventLimitConfig: EventLimitConfig?,
        val iggIdEventLimitConfig: EventLimitWithIGGIDConfig?
) : EventFilter {
    private var eventNameFiltersUse = eventLimitConfig?.eventNameFilters

    companion object {
        private const val TAG = "EventNameFilter"
    }

    override fun isAcceptable(packet: EventPacket): Boolean {
        // Reset per call so a list chosen for an earlier IGGID does not stick.
        eventNameFiltersUse = eventLimitConfig?.eventNameFilters
        iggIdEventLimitConfig?.IGGIDs?.forEach {
            if (TextUtils.equals(it, proxy.getIGGID())) {
                eventNameFiltersUse = iggIdEventLimitConfig.eventNameFilters
                return@forEach
            }
        }
        // A null or empty list accepts every name.
        eventNameFiltersUse?.let {
            if (it.isNotEmpty()) {
                it.forEach { matchRegex ->
                    LogUtils.i(TAG, "Pattern.matches($matchRegex,${packet.event.name})")
                    // A pattern that fails to compile is logged and skipped, and checking goes on
                    // with the next pattern.
                    try {
                        if (matches(matchRegex, packet.event.name)) {
                            LogUtils.i(TAG, "ret:false")
                            // forEach is inline, so this returns from isAcceptable on the first
                            // match.
                            return false
                        }
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "", e)
                    }
                }
            }
        }
        LogUtils.i(TAG, "ret:true")
        return true
    }

    private fun matches(regex: String, data: String): Boolean {
        // find() matches anywhere in the name, so "sdk" matches "sdk.device"; use ^ and $ to match
        // the whole name. The pattern is compiled again on every call.
        return Pattern.compile(regex).matcher(data).find()
    }
}
