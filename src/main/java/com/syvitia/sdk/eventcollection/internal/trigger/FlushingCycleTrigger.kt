/*
 * Asks for a flush once the configured number of minutes has passed since the last recorded flush.
 * The timestamp lives in a LocalStorage profile named after the client type, so each type has its
 * own timestamp. shouldFlush only reads it, and flush writes the current time. The window
 * therefore starts again only when the caller runs flush after a positive check.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

class FlushingCycleTrigger (
        val context: Context,
        type: EventHubClientType,
        val proxy: IGGEventCollectionCompatProxy,
        val eventLimitConfig: EventLimitConfig?,
        val iggIdEventLimitConfig: EventLimitWithIGGIDConfig?)
        : Trigger {
    companion object {
        private const val TAG = "FlushingCycleTrigger"
        private const val LAST_FLUSH_TIMESTAMP = "last_flush_timestamp"
    }

    private val flushingCycleTriggerProfile = LocalStorage(context, String.format("event_collection_flushing_cycle_%s.profile", type.value))

    /**
     * Interval in minutes, recomputed on every shouldFlush.
     */
    private var sendInternalUse: Int = eventLimitConfig?.sendInternal ?: EventCollectionConfig.DEFAULT_SEND_INTERNAL

    override fun shouldFlush(packet: EventPacket): Boolean {
        // Matching the current IGGID switches to the per-IGGID interval before the check; any other
        // IGGID gets the default one.
        sendInternalUse = eventLimitConfig?.sendInternal ?: EventCollectionConfig.DEFAULT_SEND_INTERNAL
        iggIdEventLimitConfig?.IGGIDs?.forEach {
            if (TextUtils.equals(it, proxy.getIGGID())) {
                sendInternalUse = iggIdEventLimitConfig.sendInternal
                return@forEach
            }
        }
        val lastTime: Long = flushingCycleTriggerProfile.readLong(LAST_FLUSH_TIMESTAMP);
        val currentTimeMillis: Long = System.currentTimeMillis()

        // Minutes converted to milliseconds, e.g. 30 gives 1,800,000. The test is strict, so an
        // elapsed time exactly equal to the interval does not flush.
        val ret: Boolean = currentTimeMillis - lastTime > sendInternalUse * 60 * 1000
        LogUtils.i(TAG, "$ret=$currentTimeMillis-$lastTime>${sendInternalUse * 60 * 1000}")
        return ret
   }

    override fun flush() {
        // Records now as the start of the next interval that shouldFlush measures.
        flushingCycleTriggerProfile.writeLong(LAST_FLUSH_TIMESTAMP, System.currentTimeMillis())
    }
}
