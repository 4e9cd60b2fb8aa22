/*
 * Provides one process-wide instance owning a single event collector, unmanaged event collector
 * and log collector, each created together with the instance. Setting the compatibility proxy and
 * purging the buffer both go straight to the EventHub singleton, so they affect every collector.
 * Callers should reach the collectors through sharedInstance rather than building their own.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.client.EventHub

class IGGEventCollection private constructor() {

    private val eventCollector: IGGEventCollector = IGGEventCollector()
    private val unmanagedEventCollector: IGGUnmanagedEventCollector = IGGUnmanagedEventCollector()
    private val logCollector: IGGLogCollector = IGGLogCollector()

    fun setCompatProxy(proxy: IGGEventCollectionCompatProxy) {
        EventHub.sharedInstance().setProxy(proxy)
    }

    fun eventCollector(): IGGEventCollector {
        return eventCollector
    }

    fun unmanagedEventCollector(): IGGUnmanagedEventCollector {
        return unmanagedEventCollector
    }

    fun logCollector(): IGGLogCollector {
        return logCollector
    }

    fun purgeBuffer() {
        EventHub.sharedInstance().purgeBuffer()
    }

    companion object {

        const val TAG = "IGGEventCollection"
        const val VERSION = "v1"
        private var instance: IGGEventCollection? = null
            private set

        /**
         * Synchronized so that simultaneous first calls from several threads still create only one
         * instance.
         */
        @Synchronized
        fun sharedInstance(): IGGEventCollection {
            if (instance == null) {
                instance = IGGEventCollection()
            }

            if (instance == null)
                throw NullPointerException()

            return instance!!
        }
    }
}
