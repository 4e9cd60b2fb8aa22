/*
 * One agreement's id, type, versions, title and link, defaulting to zero or empty.
 */
package com.syvitia.sdk.agreementsigning.bean

data class IGGAgreement(
    var id: Int = 0,
    var title: String = "",
    var type: Int = 0,
    var version: String = "",
    var url: String = "",
    var localizedName: String = "",
    var innerVersion: Int = 0)
