/*
 * Handles SDK events: it tags each name with "sdk." and passes IGG and game id changes to the
 * IGGDeviceEvent singleton, which is built from the application held by IGGSDKFundamental. On init
 * it first calls that singleton's sendByCondition, then runs the upload-trigger check with an
 * empty packet. Neither id hook flushes the stream itself, unlike the game client.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.internal.IGGDeviceEvent
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

class SDKEventHubClient(
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    stream: IStreamService? = null,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?
) : EventHubClient(mode, stream, triggerManager, filters, provider, ip, gameVersionName) {

    companion object {
        private const val TAG = "SDKEventHubClient"
    }

    override fun getPrefix(): String {
        return PREFIX_SDK
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        LogUtils.d(TAG, "onIGGIdChanged: $olderIGGId, $newIGGId")
        // The application is passed to sharedInstance without a null check here.
        IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().getApplication()).onIGGIdChanged(olderIGGId, newIGGId)
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        // When no application is available, the game id change is logged but not passed on.
        if (IGGSDKFundamental.sharedInstance().getApplication() != null) {
            IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().getApplication()).onGameIdChanged(olderGameId, newGameId)
        }
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // This runs before the trigger check below, so the flush decision comes after any work
        // sendByCondition does.
        IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().getApplication()).sendByCondition()

        shouldFlush(EmptyEventPacket())
    }
}
