/*
 * Supplies the event collection with the current IGG id from the restored session (null when none
 * is restored) and the SDK's game id.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.account.IGGSession
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

class IGGEventCollectionDefaultCompatProxy : IGGEventCollectionCompatProxy {

    override fun getIGGID(): String? {
        return IGGSession.restoreAsCurrent()?.iggId
    }

    override fun getGameId(): String? {
        return IGGSDKFundamental.sharedInstance().gameId
    }
}
