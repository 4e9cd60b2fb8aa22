package com.syvitia.sdk.utils.common

/**
 * The URL of one route of a service family: gateway + the family's prefix + route. The route may
 * carry its own query string.
 */
class IGGServiceURLBuilder(private val ruleType: IGGRuleType, private val route: String) {

    fun build(): String {
        return IGGURLHelper.gateway() + ruleType.prefix + route
    }
}
