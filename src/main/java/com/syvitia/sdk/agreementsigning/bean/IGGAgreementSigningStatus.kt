/*
 * Holds a signing file and, on request, reorders its agreements by a caller-given list of types
 * before returning it. prepareFileToBeSigned replaces the held file's agreement list in place with
 * the sorted copy, so the change stays on the file that is kept. Without a prior call to
 * setAgreementSigningFile, null is returned.
 */
package com.syvitia.sdk.agreementsigning.bean

import com.syvitia.util.LogUtils

class IGGAgreementSigningStatus {

    var iGGAgreementSigningStatusValue = 1
    private var agreementSigningFile: IGGAgreementSigningFile? = null

    fun setAgreementSigningFile(agreementSigningFile: IGGAgreementSigningFile?) {
        this.agreementSigningFile = agreementSigningFile
    }

    fun prepareFileToBeSigned(agreementOrderInType: List<Int>?): IGGAgreementSigningFile? {
        // With no file or no order given, the held file comes back unchanged, possibly null.
        if (agreementSigningFile == null || agreementOrderInType == null) {
            return agreementSigningFile
        }

        val agreements = agreementSigningFile!!.agreements
        // A null or empty list, or an empty order, also returns the file without touching it.
        if (agreements == null || agreements.isEmpty() || agreementOrderInType.isEmpty()) {
            return agreementSigningFile
        }
        LogUtils.i("AgreementSigningStatus", "agreements size:" + agreements.size)
        agreementSigningFile!!.agreements = sortAgreements(agreementOrderInType, agreements)
        return agreementSigningFile
    }

    /**
     * Listed types come first in order-list order, then unlisted agreements in their original
     * order; e.g. order [2,1] over types [1,2,3] yields [2,1,3].
     */
    private fun sortAgreements(agreementOrderInType: List<Int>, agreements: List<IGGAgreement>): List<IGGAgreement> {
        val newAgreements = arrayListOf<IGGAgreement>()
        agreementOrderInType.forEach {
            agreements.forEach { agreement ->
                if (it == agreement.type) {
                    newAgreements.add(agreement)
                }
            }
        }
        agreements.forEach {
            if (!isOrderType(it, agreementOrderInType)) {
                newAgreements.add(it)
            }
        }
        return newAgreements
    }

    private fun isOrderType(agreement: IGGAgreement, agreementOrderInType: List<Int>): Boolean {
        agreementOrderInType.forEach {
            if (it == agreement.type) {
                return true
            }
        }
        return false
    }

}
