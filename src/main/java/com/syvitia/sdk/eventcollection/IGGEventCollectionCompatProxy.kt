package com.syvitia.sdk.eventcollection

/**
 * Source of the IGG id and game id written into each event's context and checked by the filters
 * and triggers. Replaceable through IGGEventCollection.setCompatProxy.
 */
interface IGGEventCollectionCompatProxy {
    fun getIGGID(): String?
    fun getGameId(): String?
}
