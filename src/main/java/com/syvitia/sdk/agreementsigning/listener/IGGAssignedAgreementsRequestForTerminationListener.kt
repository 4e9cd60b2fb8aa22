/*
 * Callback for a termination request on assigned agreements: an IGGException, possibly the none
 * one, plus a nullable signed file and termination alert.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.error.IGGException

interface IGGAssignedAgreementsRequestForTerminationListener {
    fun onResponse(ex: IGGException,
                   agreementSignedFile: IGGAgreementSignedFile?,
                   agreementTerminationAlert: IGGAgreementTerminationAlert?)
}
