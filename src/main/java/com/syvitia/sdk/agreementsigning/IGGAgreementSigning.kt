/*
 * Manages agreement signing for one inform type. It builds a service from the compat proxy's game
 * id and secret key, and it lazily creates signing and termination controllers that share that
 * service and proxy. It forwards sign, status and assigned-agreement requests to the service. A
 * successful signing, or a status response with value 1, stores the current time in local storage
 * under a key built from the proxy's game id and IGGID. Status requests made within a day of that
 * time are answered locally with value 3. Assigned agreements are cached in memory and reused
 * while they are non-empty.
 */
package com.syvitia.sdk.agreementsigning

import android.text.format.DateUtils

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.error.IGGAgreementSigningErrorCode
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

/**
 * A class of agreement signing.
 */
class IGGAgreementSigning(val informType: String) {
    companion object {
        val SIGNING_STATUS_PROFILE = "signing_status.profile"
        val LAST_SIGNING_TIMESTAMP = "last_signing_timestamp"

        /**
         * Game id "1001" and IGGID "42" give the key "last_signing_timestamp_1001_42". A null
         * proxy or IGGID puts the text "null" in that slot.
         */
        fun lastSigningTimestampKey(proxy: IGGAgreementSigningCompatProxy?) = LAST_SIGNING_TIMESTAMP + "_" + proxy?.getGameId() + "_" + proxy?.getIGGID()

        /**
         * These values are compared with the controller's informType to decide whether a status
         * request is made.
         */
        val INFORM_TYPE_ASAP = "asap"
        val INFORM_TYPE_KINDLY = "kindly"
    }

    /**
     * The controller opens the same profile and uses the same key function, so timestamps written
     * here also short-cut its status requests.
     */
    private val storage = LocalStorage(IGGSDKFundamental.sharedInstance().application.applicationContext, SIGNING_STATUS_PROFILE)

    private var proxy: IGGAgreementSigningCompatProxy? = IGGAgreementSigningDefaultCompatProxy()
    /**
     * The "!!" throws NullPointerException if the default proxy's secret key is null.
     */
    private var service: IGGAgreementSigningService? = IGGAgreementSigningService(proxy?.getGameId()!!, proxy?.getSecretKey()!!)
    private var signingController: IGGAgreementSigningController? = null
    private var terminationController: IGGAgreementTerminationController? = null
    private var assignedAgreements: IGGAssignedAgreements? = null

    fun setCompatProxy(proxy: IGGAgreementSigningCompatProxy) {
        this.proxy = proxy
        // The service is rebuilt so that later requests use the new proxy's credentials.
        this.service = IGGAgreementSigningService(this.proxy?.getGameId()!!, this.proxy?.getSecretKey()!!)
        // Controllers created earlier would otherwise keep the old service and proxy. Controllers
        // created later take the current fields in signing() or termination().
        signingController?.let {
            it.setAgreementSigningService(service!!)
            it.setAgreementSigningCompatProxy(proxy)
        }
        terminationController?.let {
            it.setAgreementSigningService(service!!)
            it.setAgreementSigningCompatProxy(proxy)
        }
    }

    /**
     * Get the agreement signing controller to inform user to sign personal agreements.
     * @return The agreement signing controller.
     */
    fun signing(): IGGAgreementSigningController {
        // The controller is created on first use, and the same instance is returned on every later
        // call.
        if (signingController == null) {
            signingController = IGGAgreementSigningController(informType)
            with(signingController!!) {
                setAgreementSigningService(service!!)
                setAgreementSigningCompatProxy(proxy!!)
            }
        }
        return signingController!!
    }

    /**
     * Get the agreement termination controller.
     * @return The agreement termination controller.
     */
    fun termination(): IGGAgreementTerminationController {
        if (terminationController == null) {
            terminationController = IGGAgreementTerminationController()
            with(terminationController!!) {
                setAgreementSigningService(service!!)
                setAgreementSigningCompatProxy(proxy!!)
            }
        }
        return terminationController!!
    }

    /**
     * Sign agreements.
     * @param file The agreements.
     * @param listener to get sign result.
     */
    fun sign(file: IGGAgreementSigningFile, listener: IGGSigningListener) {
        // Null agreements are answered at once with the sign group's unknown error.
        val agreements = file.agreements
            ?: return listener.onSigned(IGGException.exception(IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_SIGN_ERROR_FOR_UNKNOW))
        service!!.sign(proxy?.getAccessKey(), agreements, object : IGGSigningListener {
            override fun onSigned(exception: IGGException) {
                // Only a successful signing records the timestamp that requestStatus checks.
                if (exception.isNone) {
                    storage.writeLong(lastSigningTimestampKey(proxy), System.currentTimeMillis())
                }
                listener.onSigned(exception)
            }

        })
    }

    /**
     * Query the signing status.
     * @param listener to get the status.
     */
    fun requestStatus(listener: IGGStatusRequestListener) {
        val curTs = System.currentTimeMillis()
        // For example, a signing 10 hours ago gives 36,000,000 ms, which is at most DAY_IN_MILLIS
        // (86,400,000). The request is then answered locally.
        val lastTs = storage.readLong(lastSigningTimestampKey(proxy))
        // Within a day of the last signing the status is answered locally.
        if (curTs - lastTs <= DateUtils.DAY_IN_MILLIS) {
            val status = IGGAgreementSigningStatus()
            status.iGGAgreementSigningStatusValue = 3
            listener.onResponse(IGGException.noneException(), status)
            return
        }
        service!!.requestStatus(proxy?.getAccessKey(), object : IGGStatusRequestListener {
            override fun onResponse(exception: IGGException, status: IGGAgreementSigningStatus?) {
                // A value of 1 from the service also refreshes the timestamp, so status queries in
                // the following day skip the network.
                if (!exception.isOccurred && status != null &&
                    status.iGGAgreementSigningStatusValue == 1) {
                    storage.writeLong(lastSigningTimestampKey(proxy), System.currentTimeMillis())
                }
                listener.onResponse(exception, status)
            }
        })
    }

    /**
     * Request the assigned agreements.
     * @param listener to get the agreements.
     */
    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestListener) {
        val cachedAgreements = assignedAgreements?.agreements
        // A null or empty agreement list falls through to a fresh request.
        if (cachedAgreements != null && cachedAgreements.isNotEmpty()) {
            listener.onResponse(IGGException.noneException(), assignedAgreements)
            return
        }
        service!!.requestAssignedAgreementsForSetting(object : IGGAssignedAgreementsRequestListener {
            override fun onResponse(exception: IGGException, agreements: IGGAssignedAgreements?) {
                // The cache is replaced with whatever comes back, even on error. A null or empty
                // result makes the next call fetch again.
                assignedAgreements = agreements
                listener.onResponse(exception, agreements)
            }
        })
    }
}
