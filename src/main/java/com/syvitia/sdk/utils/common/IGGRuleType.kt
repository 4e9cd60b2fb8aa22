package com.syvitia.sdk.utils.common

/**
 * The service family a route belongs to, and the path under the gateway where it lives.
 */
enum class IGGRuleType(val prefix: String) {
    PMS("/pms")
}
