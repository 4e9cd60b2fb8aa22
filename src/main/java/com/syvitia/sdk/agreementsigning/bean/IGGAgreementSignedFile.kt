/*
 * Extends the agreement file with a nullable localized refuse-action label, kept private behind an
 * explicit setter and getter.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAgreementSignedFile : IGGAgreementFile() {

    private var localizedActionRefuse: String? = null

    fun setlocalizedActionRefuse(localizedActionRefuse: String?) {
        this.localizedActionRefuse = localizedActionRefuse
    }

    fun getLocalizedActionRefuse(): String? {
        return localizedActionRefuse
    }
}
