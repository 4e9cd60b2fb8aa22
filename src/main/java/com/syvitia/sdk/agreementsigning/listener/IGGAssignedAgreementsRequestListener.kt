/*
 * Callback that receives an IGGException and the assigned agreements, which may be null.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.error.IGGException

interface IGGAssignedAgreementsRequestListener {
    fun onResponse(exception: IGGException, agreements: IGGAssignedAgreements?)
}
