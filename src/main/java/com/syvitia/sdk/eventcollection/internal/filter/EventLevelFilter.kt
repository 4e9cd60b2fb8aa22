/*
 * Decides whether a packet's level passes a bit mask, and always lets the "sdk.device" event
 * through. Each call takes the mask from the general limit config (or the default), then replaces
 * it with the per-IGGID mask when the proxy's current IGGID is in that config's list.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LogUtils

/**
 * Accepts a packet only when its level bit is set in the active mask. A listed IGGID switches to
 * the per-IGGID mask while it is current.
 */
class EventLevelFilter(
        val proxy: IGGEventCollectionCompatProxy,
        val eventLimitConfig: EventLimitConfig?,
        val iggIdEventLimitConfig: EventLimitWithIGGIDConfig?
) : EventFilter {
    private var limitLevelUse = eventLimitConfig?.eventLevel ?: EventCollectionConfig.DEFAULT_EVENT_LEVEL

    companion object {
        private const val TAG = "EventLevelFilter"
    }

    override fun isAcceptable(packet: EventPacket): Boolean {
        if (TextUtils.equals(packet.event.name, "sdk.device")) {
            return true
        }
        // Reset on every call so a mask picked for an earlier listed IGGID does not carry over
        // after the IGGID changes.
        limitLevelUse = eventLimitConfig?.eventLevel ?: EventCollectionConfig.DEFAULT_EVENT_LEVEL
        iggIdEventLimitConfig?.IGGIDs?.forEach {
            if (TextUtils.equals(it, proxy.getIGGID())) {
                limitLevelUse = iggIdEventLimitConfig.eventLevel
                // return@forEach only ends this lambda call, so the loop keeps checking later IDs.
                return@forEach
            }
        }
        // shl binds looser than minus, so this is 1 shl (level - 1): level 3 gives 0b100.
        val level = 1 shl packet.level - 1
        LogUtils.i(TAG, "limitLevelUse level:" + limitLevelUse.toString(2))
        LogUtils.i(TAG, "packet level:" + level.toString(2))
        // Accepted only when that bit is set in the mask, e.g. mask 0b101 accepts levels 1 and 3
        // but not 2.
        var ret = (limitLevelUse and level) == level
        LogUtils.i(TAG, "ret:$ret")
        return ret
    }
}
