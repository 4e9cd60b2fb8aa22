/*
 * Turns log messages into events named "._log" whose payload holds the text under "message", then
 * queues them on the shared executor. Each level sets a fixed importance and escalation pair:
 * debug is BASIC/LEVEL_1, info is BASIC/LEVEL_2, warn is IMPORTANT/NONE, error is
 * IMPORTANT/LEVEL_1 and fatal is CRUCIAL/NONE. Unlike IGGEventCollector, it needs no initialize
 * call and consults no predefined events. The game client is looked up each time a message is
 * logged.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import org.json.JSONException
import org.json.JSONObject

open class IGGLogCollector {

    /**
     * The JSONException comes from building the payload in createEventPackage.
     */
    @Throws(JSONException::class)
    fun debug(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)
        send(ep)
    }

    @Throws(JSONException::class)
    fun info(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_2)
        send(ep)
    }

    @Throws(JSONException::class)
    fun warn(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.NONE)
        send(ep)
    }

    @Throws(JSONException::class)
    fun error(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)
        send(ep)
    }

    @Throws(JSONException::class)
    fun fatal(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.CRUCIAL)
        ep.setEscalation(IGGEventEscalation.NONE)
        send(ep)
    }

    private fun send(eventPackage: EventPackage) {
        // Looked up now; a null client means the queued task only logs a warning and drops the
        // message.
        val client = getClient()
        EventCollectionExcutor.instance().execute(IGGLogCollectorSendTask(client, eventPackage))
    }

    @Throws(JSONException::class)
    private fun createEventPackage(message: String?): EventPackage {
        val value = JSONObject()
        // With org.json, putting a null value removes the key, so a null message produces an empty
        // payload.
        value.put("message", message)
        val event = IGGEvent(LOG_EVENT_NAME, value)
        return EventPackage(event)
    }

    private fun getClient(): EventHubClient? {
        return EventHub.sharedInstance().getGameClient()
    }

    companion object {

        const val TAG = "IGGLogCollector"
        const val LOG_EVENT_NAME = "._log"
    }
}
