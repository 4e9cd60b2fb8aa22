package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext
import org.json.JSONObject

/**
 * Carries no event; lets a client ask its triggers whether to flush at start-up. Its empty name
 * is not "sdk.device", so FlushTrigger says yes and DeviceEventTrigger says no.
 */
class EmptyEventPacket : EventPacket(EventPacketContext(null, null, null, null, null), RawEvent("", JSONObject()), null, 0, null) {

    override fun getCount(): Int = 0

    override fun getLength(): Int = 0
}
