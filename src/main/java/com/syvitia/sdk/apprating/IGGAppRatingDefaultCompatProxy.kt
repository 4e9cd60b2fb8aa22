/*
 * Default proxy for IGGAppRating. It reads the IGG id and access key from the current session, and
 * the game id from the SDK fundamental singleton, fresh on each call.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.account.IGGSession

internal class IGGAppRatingDefaultCompatProxy :IGGAppRatingCompatProxy{
    override fun getIGGId(): String {
        return IGGSession.currentSession.iggId
    }

    override fun getAccessKey(): String {
        return IGGSession.currentSession.accesskey
    }

    override fun getGameId(): String {
        return IGGSDKFundamental.sharedInstance().gameId
    }
}
