/*
 * Runs on the event executor and sends one unmanaged event package through the client captured at
 * push time. If that client was null, it logs a warning and drops the package.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.LogUtils

internal class IGGUnmanagedEventCollectorSendTask(
    private val client: EventHubClient?,
    private val eventPackage: EventPackage
) : Runnable {

    override fun run() {
        if (client == null) {
            LogUtils.w(IGGUnmanagedEventCollector.TAG, "EventCollection has not inited")
            return
        }
        client.send(eventPackage)
    }
}
