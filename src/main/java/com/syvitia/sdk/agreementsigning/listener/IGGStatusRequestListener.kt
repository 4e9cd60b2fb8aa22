/*
 * Callback that receives an IGGException and the agreement signing status, which may be null.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.error.IGGException

interface IGGStatusRequestListener {
    fun onResponse(exception: IGGException, status: IGGAgreementSigningStatus?)
}
