/*
 * Routes internal SDK events to the EventHub clients on the event-collection executor, so callers
 * do not block on sending. The client is looked up from EventHub when each task runs, not when it
 * is queued. push and purgeBuffer do nothing while the internal client is absent, while
 * pushWithPlanB falls back to the default client.
 */
package com.syvitia.sdk.eventcollection.internal

import android.text.TextUtils

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.util.LogUtils

class IGGInternalEventCollection private constructor() {

    /**
     * Events with an empty name are dropped with an error log. If both the internal and the
     * default client are null, the event is logged as lost and dropped.
     */
    fun pushWithPlanB(event: IGGInternalEvent, eventEscalation: IGGEventEscalation, eventImportance: IGGEventImportance) {
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                if (TextUtils.isEmpty(event.name)) {
                    LogUtils.e(TAG, "event name is null.")
                    return
                }

                if (client == null) {
                    LogUtils.d(TAG, "sdk client is null.")
                    if (planBClient == null) {
                        LogUtils.e(TAG, "Plan B client is null!!!")
                    }
                    planBClient?.send(event, eventEscalation, eventImportance)
                    return
                }
                client?.send(event, eventEscalation, eventImportance)
            }
        })
    }

    fun push(event: IGGInternalEvent, eventEscalation: IGGEventEscalation, eventImportance: IGGEventImportance) {
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                if (TextUtils.isEmpty(event.name)) {
                    LogUtils.e(TAG, "event name is null.")
                    return
                }
                // A null client here means the event is discarded without any log.
                client?.send(event, eventEscalation, eventImportance)
            }
        })
    }

    fun purgeBuffer() {
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                client?.purgeBuffer()
            }
        })
    }

    /**
     * Read on every access, so a client set up after this object was created is still picked up.
     */
    private val client: EventHubClient?
        get() = EventHub.sharedInstance().internalClient

    private val planBClient: EventHubClient?
        get() = EventHub.sharedInstance().defaultClient

    companion object {

        const val TAG = "InternalEventCollection"

        private var instance: IGGInternalEventCollection? = null

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun sharedInstance(): IGGInternalEventCollection {
            if (instance == null) {
                instance = IGGInternalEventCollection()
            }
            return instance!!
        }
    }
}
