package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Where a client's packets go: write buffers one packet, flush uploads everything buffered and
 * purgeBuffer deletes everything not yet sent.
 */
interface IStreamService {
    fun write(packet: EventPacket)
    fun flush()
    fun purgeBuffer()
}
