/*
 * Validates incoming events, turns each into a scored packet, filters it, prefixes its name and
 * writes it to a shared stream, then asks the upload trigger whether to flush. send(EventPackage)
 * drops events with an empty name or no importance and hands the rest to the three-argument send.
 * That send refuses everything in Close mode and builds a SingleEventPacket with a fresh context
 * from the provider before any filter runs. Only Normal mode ever flushes from shouldFlush, so
 * other non-Close modes still write but never flush here. Subclasses supply the name prefix and
 * the lifecycle hooks.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.bean.SingleEventPacket
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

/**
 * A null stream turns write, flush and purge into no-ops, and a null filter list accepts every
 * packet.
 */
abstract class EventHubClient(
    private val mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    private val stream: IStreamService? = null,
    private val triggerManager: UploadingTrigger,
    private val filters: ArrayList<EventFilter>? = null,
    private val provider: EventPacketContextProvider,
    private val ip: String?,
    private val gameVersionName: String?
) {

    companion object {
        private const val TAG = "EventHubClient"

        /**
         * send prepends the subclass prefix unless the name already starts with it, so "login"
         * becomes "sdk.login" while "sdk.login" stays unchanged.
         */
        const val PREFIX_SDK = "sdk."
        const val PREFIX_GAME = "game."
    }

    abstract fun getPrefix(): String

    /**
     * Flushes only the stream and ignores mode and trigger, unlike shouldFlush, which also checks
     * mode and calls the trigger's flush.
     */
    protected fun flush() {
        LogUtils.i(TAG, "flush")
        stream?.flush()
    }

    abstract fun onEventHubInit()

    abstract fun onGameIdChanged(olderGameId: String?, newGameId: String)

    abstract fun onIGGIdChanged(olderIGGId: String?, newIGGId: String)

    /** immediately delete all unsent buffers. */
    fun purgeBuffer() {
        stream?.purgeBuffer()
    }

    fun send(eventPackage: EventPackage) {
        // TextUtils.isEmpty is true for both null and "", and both checks drop the event with only
        // a log line.
        if (TextUtils.isEmpty(eventPackage.event.name)) {
            LogUtils.e(TAG, "event name is null.")
            return
        }
        if (eventPackage.importance == null) {
            LogUtils.e(TAG, "event importance is null, Please predefined event or set event importance!")
            return
        }
        send(eventPackage.event, eventPackage.escalation, eventPackage.importance)
    }

    open fun send(event: RawEvent, eventEscalation: IGGEventEscalation, eventImportance: IGGEventImportance): Boolean {
        LogUtils.d(TAG, "send:${event.name}")

        // Returning here means no packet context is created and the filters never run.
        if (mode == EventCollectionConfig.Mode.Close) {
            LogUtils.e(TAG, "mode is close!")
            return false
        }

        // The level is the sum of the two values. For example, a base of 2 escalated
        // by 1 is stored as 3.
        val level = eventImportance.getValue() + eventEscalation.getValue()

        val packet = SingleEventPacket(provider.createEventPacketContext(), event, ip, level, gameVersionName)

        // Filters see the packet before the prefix is added, so they match the caller's name as
        // given.
        if (!isEventDiscard(packet)) {
            // fix event name prefix
            if (!packet.event.name.startsWith(getPrefix())) {
                packet.event.name = "${getPrefix()}${packet.event.name}"
            }

            LogUtils.d(TAG, "write event: ${packet.stringify()}")
            stream?.write(packet)
            // The result of shouldFlush is ignored, and send reports true once the packet is
            // written, whether or not a flush follows.
            shouldFlush(packet)
            return true
        }
        return false
    }

    fun shouldFlush(packet: EventPacket): Boolean {
        // The trigger is always asked first, so it sees every accepted packet even when the mode
        // then blocks the flush.
        if (triggerManager.shouldFlush(packet) && mode == EventCollectionConfig.Mode.Normal) {
            flush()
            triggerManager.flush()
            return true
        }
        return false
    }

    // true when any filter rejects the packet
    private fun isEventDiscard(packet: EventPacket): Boolean {
        // The loop stops at the first rejecting filter, and an empty list rejects nothing.
        filters?.let {
            for (filter in it) {
                if (!filter.isAcceptable(packet)) {
                    return true
                }
            }
        }

        return false
    }
}
