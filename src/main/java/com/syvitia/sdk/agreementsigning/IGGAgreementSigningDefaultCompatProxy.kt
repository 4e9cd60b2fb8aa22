/*
 * Supplies agreement signing credentials from global SDK state. The game id and secret key come
 * from the SDK fundamentals. The access key and IGGID come from the current session and are null
 * when there is no session.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.account.IGGSession

/**
 * Default compat proxy backed by the SDK fundamentals and the current session.
 */
internal class IGGAgreementSigningDefaultCompatProxy : IGGAgreementSigningCompatProxy {
    override fun getSecretKey(): String? {
        return IGGSDKFundamental.sharedInstance().secretKey
    }

    override fun getGameId(): String {
        return IGGSDKFundamental.sharedInstance().gameId
    }

    override fun getAccessKey(): String? {
        return IGGSession.currentSession?.getAccesskey()
    }

    override fun getIGGID(): String? {
        return IGGSession.currentSession?.getIGGId()
    }
}
