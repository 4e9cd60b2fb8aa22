package com.syvitia.sdk.ingamereporting.bean

/**
 * The reported player and the violation: target IGG id, target nickname, content and category id.
 */
class IGGRuleViolation {
    var iggid: String? = null
    var nickname: String? = null
    var content: String? = null
    var type: String? = null
}
