/*
 * Open base holding an agreement list plus localized sign, title and caption texts.
 */
package com.syvitia.sdk.agreementsigning.bean

open class IGGAgreementFile {
    var agreements: List<IGGAgreement>? = null

    var localizedActionSign: String? = null

    var localizedTitle: String? = null

    var localizedCaption: String? = null
}
