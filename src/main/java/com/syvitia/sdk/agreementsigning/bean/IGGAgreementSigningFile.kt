package com.syvitia.sdk.agreementsigning.bean

/**
 * The agreements presented for signing, with the labels of the signing prompt.
 */
class IGGAgreementSigningFile : IGGAgreementFile()
