/*
 * Sends events without needing initialize or a predefined-event list, so the caller chooses
 * importance and escalation directly. Each push builds an EventPackage, looks up the game client
 * at once and queues a send task on the shared executor.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import org.json.JSONObject

class IGGUnmanagedEventCollector {

    /**
     * Defaults to importance BASIC and escalation NONE.
     */
    fun push(name: String, value: JSONObject) {
        push(name, value, IGGEventImportance.BASIC, IGGEventEscalation.NONE)
    }

    fun push(name: String, value: JSONObject, importance: IGGEventImportance) {
        // Keeps the given importance and uses escalation NONE.
        push(name, value, importance, IGGEventEscalation.NONE)
    }

    fun push(
        name: String,
        value: JSONObject,
        importance: IGGEventImportance,
        escalation: IGGEventEscalation
    ) {
        val event = IGGEvent(name, value)
        val ep = EventPackage(event)
        ep.setImportance(importance)
        ep.setEscalation(escalation)
        // Looked up on the calling thread; if it is null now, the event is dropped when the task
        // runs.
        val client = getClient()
        EventCollectionExcutor.instance().execute(IGGUnmanagedEventCollectorSendTask(client, ep))
    }

    private fun getClient(): EventHubClient? {
        return EventHub.sharedInstance().getGameClient()
    }

    companion object {

        const val TAG = "IGGUnmanagedEventCollector"
    }
}
