package com.syvitia.sdk.agreementsigning

import android.text.TextUtils
import android.text.format.DateUtils

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

/**
 * Class of android controller, manage agreement signing.
 */
class IGGAgreementSigningController(val informType: String) {
    private var service: IGGAgreementSigningService? = null
    private var proxy: IGGAgreementSigningCompatProxy? = null
    /**
     * This uses the same profile and key as IGGAgreementSigning, so a timestamp written by either
     * one short-circuits the other's status request.
     */
    private val storage: LocalStorage = LocalStorage(IGGSDKFundamental.sharedInstance().application, IGGAgreementSigning.SIGNING_STATUS_PROFILE)

    fun setAgreementSigningCompatProxy(proxy: IGGAgreementSigningCompatProxy?) {
        this.proxy = proxy
    }

    fun setAgreementSigningService(service: IGGAgreementSigningService) {
        this.service = service
    }


    /**
     * Request the signing status if the inform type is ASAP.
     * @param listener to get the status.
     */
    fun informAsap(listener: IGGStatusRequestListener) {
        requestStatusIfNeed(IGGAgreementSigning.INFORM_TYPE_ASAP, listener)
    }

    /**
     * Request the signing status if the inform type is kindly.
     * @param listener to get the status.
     */
    fun informKindly(listener: IGGStatusRequestListener) {
        requestStatusIfNeed(IGGAgreementSigning.INFORM_TYPE_KINDLY, listener)
    }

    /**
     * Request the signing status if the given inform type matches.
     * @param inform inform type to match.
     * @param listener to get the status.
     */
    fun informMatches(inform: String, listener: IGGStatusRequestListener) {
        requestStatusIfNeed(inform, listener)
    }

    private fun isMatch(informType: String): Boolean {
        return TextUtils.equals(informType, this.informType)
    }

    /**
     * On a mismatch the listener gets value 4 with no error, and the service is not contacted.
     */
    private fun requestStatusIfNeed(informType: String, listener: IGGStatusRequestListener) {
        if (isMatch(informType)) {
            requestStatus(listener)
        } else {
            val status = IGGAgreementSigningStatus()
            status.iGGAgreementSigningStatusValue = 4
            listener.onResponse(IGGException.noneException(), status)
        }
    }

    /**
     * This mirrors IGGAgreementSigning.requestStatus. The service must have been set first, or the
     * !! throws.
     */
    private fun requestStatus(listener: IGGStatusRequestListener) {
        val curTs = System.currentTimeMillis()
        val lastTs = storage.readLong(IGGAgreementSigning.lastSigningTimestampKey(proxy))
        // Within a day of the last signing the status is answered locally.
        if (curTs - lastTs <= DateUtils.DAY_IN_MILLIS) {
            val status = IGGAgreementSigningStatus()
            status.iGGAgreementSigningStatusValue = 3
            listener.onResponse(IGGException.noneException(), status)
            return
        }
        service!!.requestStatus(proxy?.getAccessKey(), object : IGGStatusRequestListener {
            override fun onResponse(exception: IGGException, status: IGGAgreementSigningStatus?) {
                if (!exception.isOccurred && status != null &&
                    status.iGGAgreementSigningStatusValue == 1) {
                    storage.writeLong(IGGAgreementSigning.lastSigningTimestampKey(proxy), System.currentTimeMillis())
                }
                listener.onResponse(exception, status)
            }
        })
    }

}
