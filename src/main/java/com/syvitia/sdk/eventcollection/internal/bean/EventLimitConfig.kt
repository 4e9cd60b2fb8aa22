package com.syvitia.sdk.eventcollection.internal.bean

/**
 * Server-side limits of a client: the level mask (bit n-1 lets level n through), the name
 * patterns whose matches are dropped, and the flush interval in minutes.
 */
open class EventLimitConfig(val eventLevel: Int, val eventNameFilters: List<String>?, val sendInternal: Int) {
}
