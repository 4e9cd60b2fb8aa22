/*
 * Relays termination requests for agreements to an injected signing service. Assigned-agreement
 * responses pass unchanged to the caller's listener. A successful termination first clears the
 * stored last-signing timestamp, then notifies. The service setter must be called before either
 * request, and terminate also needs a proxy that has an access key.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

class IGGAgreementTerminationController {
    private var proxy: IGGAgreementSigningCompatProxy? = null

    /**
     * Local store opened under the signing-status profile, which is the same profile that holds
     * the last-signing timestamp; the application is read from IGGSDKFundamental when this
     * controller is built.
     */
    private val storage = LocalStorage(IGGSDKFundamental.sharedInstance().application,
        IGGAgreementSigning.SIGNING_STATUS_PROFILE)

    private var service: IGGAgreementSigningService? = null

    fun setAgreementSigningCompatProxy(proxy: IGGAgreementSigningCompatProxy?) {
        this.proxy = proxy
    }

    fun setAgreementSigningService(service: IGGAgreementSigningService) {
        this.service = service
    }

    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        // Throws if setAgreementSigningService has not been called; the wrapper only forwards the
        // response as it arrives.
        service!!.requestAssignedAgreementsForSigned(
            object : IGGAssignedAgreementsRequestForTerminationListener {
                override fun onResponse(ex: IGGException,
                    agreementSignedFile: IGGAgreementSignedFile?,
                    agreementTerminationAlert: IGGAgreementTerminationAlert?) {
                    listener.onResponse(ex, agreementSignedFile, agreementTerminationAlert)
                }
            })
    }

    fun terminate(listener: IGGTerminateRequestListener) {
        // Both the proxy and its accessKey must be non-null here, or the call throws before the
        // service is reached.
        service!!.terminate(
            proxy?.accessKey!!,
            object : IGGTerminateRequestListener {
                override fun onResponse(ex: IGGException) {
                    // Only success writes zero; on failure storage is left alone, and the caller's
                    // listener is notified in both cases.
                    if (ex.isNone) {
                        // Reset the last signing timestamp once termination succeeded
                        storage.writeLong(
                            IGGAgreementSigning.lastSigningTimestampKey(proxy), 0L)
                    }
                    listener.onResponse(ex)
                }
            }
        )
    }
}
