/*
 * Localized title, caption and dismiss and terminate button texts for a termination prompt, all
 * nullable.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAgreementTerminationAlert {
    var localizedActionDismiss: String? = null
    var localizedActionTerminate: String? = null
    var localizedTitle: String? = null
    var localizedCaption: String? = null
}
