/*
 * Serializes one event upload into JSON text. The root object holds a fixed "v1" version tag, an
 * event object built from the raw event, the context's own JSON, and an app object with the game
 * version. Subclasses decide what getCount and getLength report about the packet.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext
import java.math.BigDecimal
import org.json.JSONObject

abstract class EventPacket(val context: EventPacketContext, val event: RawEvent, val ip: String?, val level: Int, val gameVersionName: String?) {

    abstract fun getCount(): Int
    abstract fun getLength(): Int

    fun stringify(): String {
        val rootJObj = JSONObject()
        rootJObj.put("version", "v1")
        rootJObj.put("event", createEventJsonObject())
        rootJObj.put("context", context.toJsonObject())
        rootJObj.put("app", createAppJsonObject())
        return rootJObj.toString()
    }

    private fun createAppJsonObject(): JSONObject {
        val appJObj = JSONObject()
        appJObj.put("version", gameVersionName);
        return appJObj
    }

    private fun createEventJsonObject(): JSONObject {
        val eventJObj = JSONObject()
        eventJObj.put("name", event.name)
        eventJObj.put("level", level)
        // Divides the time by 1000 and rounds half-up to three decimals as a plain string, e.g.
        // 1234567 becomes "1234.567".
        eventJObj.put("time", BigDecimal((event.time.toDouble() / 1000).toString()).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString())
        eventJObj.put("ip", ip)
        eventJObj.put("value", event.value)
        return eventJObj
    }
}
