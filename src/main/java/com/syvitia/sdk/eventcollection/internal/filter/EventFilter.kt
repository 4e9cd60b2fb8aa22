package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Checked before a packet is written; false discards it.
 */
interface EventFilter {
    fun isAcceptable(packet: EventPacket): Boolean
}
