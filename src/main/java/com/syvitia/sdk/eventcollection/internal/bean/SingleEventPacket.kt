/*
 * Packet holding exactly one event; its length is the UTF-8 byte count of its serialized text.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext

/**
 * A packet carrying one event.
 */
class SingleEventPacket(context: EventPacketContext, event: RawEvent, ip: String?, level: Int, gameVersionName: String?) :
        EventPacket(context, event, ip, level, gameVersionName) {

    override fun getCount(): Int = 1

    /**
     * Counts bytes, not chars: "é" counts as 2.
     */
    override fun getLength(): Int = stringify().toByteArray(Charsets.UTF_8).size
}
