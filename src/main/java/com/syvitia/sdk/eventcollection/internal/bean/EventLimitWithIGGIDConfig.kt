package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The same limits, used instead once the current IGG id is one of IGGIDs.
 */
class EventLimitWithIGGIDConfig(val IGGIDs: List<String>?, eventLevel: Int, eventNameFilters: List<String>?, sendInternal: Int) :
        EventLimitConfig(eventLevel, eventNameFilters, sendInternal) {
}
