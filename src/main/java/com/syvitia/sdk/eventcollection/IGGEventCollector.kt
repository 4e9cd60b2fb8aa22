/*
 * Sends named JSON events asynchronously, but only after initialize has been called once. Each
 * push wraps the event in an EventPackage with the given escalation. It then takes the importance
 * from the first predefined event with the same name, looks up the game client from EventHub right
 * away and hands a send task to the shared executor. A push made before initialize is logged and
 * dropped.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.util.LogUtils
import org.json.JSONObject

open class IGGEventCollector {

    private var predefinedEvents: List<IGGPredefinedEvent>? = null
    private var hasInit = false

    /**
     * Only the first call takes effect. Later calls log an error and keep the first list, even
     * when that list was null.
     */
    fun initialize(predefinedEvents: List<IGGPredefinedEvent>?) {
        if (!hasInit) {
            LogUtils.d(TAG, "IGGEventCollector initialize")
            this.predefinedEvents = predefinedEvents
            hasInit = true
        } else {
            LogUtils.e(TAG, "IGGEventCollector has initialized!!")
        }
    }

    /**
     * Uses escalation NONE.
     */
    fun push(name: String, value: JSONObject) {
        push(name, value, IGGEventEscalation.NONE)
    }

    fun push(name: String, value: JSONObject, escalation: IGGEventEscalation) {
        if (!hasInit) {
            LogUtils.e(TAG, "Have IGGEventCollector initialized yet?")
            return
        }
        val event = IGGEvent(name, value)
        val ep = EventPackage(event)
        ep.setEscalation(escalation)
        // When no predefined event has this name, or the list is null, importance is not set here.
        if (predefinedEvents != null) {
            for (predefinedEvent in predefinedEvents!!) {
                if (predefinedEvent.getName() == name) {
                    ep.setImportance(predefinedEvent.getImportance())
                    break
                }
            }
        }
        // The client is looked up on the calling thread at push time. If it is null then, the send
        // task drops the event even if the hub becomes ready before the task runs.
        val client = getClient()
        EventCollectionExcutor.instance().execute(IGGEventCollectorSendTask(client, ep))
    }

    private fun getClient(): EventHubClient? {
        return EventHub.sharedInstance().getGameClient()
    }

    companion object {

        const val TAG = "IGGEventCollector"
    }
}
