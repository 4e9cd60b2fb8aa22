/*
 * Handles game events: it tags each name with "game.", ignores IGG id changes, and flushes the
 * stream whenever the game id changes. On init it runs the upload-trigger check with an empty
 * packet, so a trigger condition already met can flush without waiting for a real event.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

class GameEventHubClient(
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    stream: IStreamService? = null,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?
) : EventHubClient(mode, stream, triggerManager, filters, provider, ip, gameVersionName) {

    companion object {
        private const val TAG = "GameEventHubClient"
    }

    override fun getPrefix(): String {
        return PREFIX_GAME
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        // Game event ignore update iggId
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        // Base flush skips the mode check and the trigger's flush, so a game id change flushes the
        // stream in any mode.
        flush()
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // The empty packet carries no event and is never written, and it only feeds the trigger's
        // decision.
        shouldFlush(EmptyEventPacket())
    }
}
