package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * A condition for uploading. flush() lets each trigger update its own state when data goes out.
 */
interface Trigger {
    /**
     * Data will be uploaded.
     */
    fun flush()

    /**
     * Check whether to upload of data or not.
     *
     * @param packet the event which will upload
     * @return true means need to upload data, otherwise false
     */
    fun shouldFlush(packet: EventPacket): Boolean
}
