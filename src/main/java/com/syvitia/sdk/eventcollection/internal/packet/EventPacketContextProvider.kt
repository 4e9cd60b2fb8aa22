/*
 * Builds an EventPacketContext snapshot at call time, taking IGGID and game ID from the proxy and
 * UIID, ADID and device ID from shared SDK singletons.
 */
package com.syvitia.sdk.eventcollection.internal.packet

import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * With a null proxy, IGGID and game ID come out null.
 */
class EventPacketContextProvider(val proxy: IGGEventCollectionCompatProxy?) {

    private fun getIGGID(): String? = proxy?.getIGGID()

    private fun getGameId(): String? = proxy?.getGameId()

    private fun getUIID(): String? = IGGIdsManager.sharedInstance().getUIID()

    private fun getADID(): String? = IGGIdsManager.sharedInstance().getADID()

    private fun getUDID(): String? = IGGSDKFundamental.sharedInstance().deviceRegisterId.toGuestDeviceId()

    /**
     * Arguments follow the constructor order, with UDID before ADID.
     */
    fun createEventPacketContext(): EventPacketContext = EventPacketContext(getIGGID(), getGameId(), getUIID(), getUDID(), getADID())
}
