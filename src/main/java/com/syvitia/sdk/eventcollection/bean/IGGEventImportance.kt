package com.syvitia.sdk.eventcollection.bean

/**
 * Base level of an event. Spaced by three, so importance plus escalation gives the nine levels
 * 1 to 9 that the level filter's mask covers.
 */
enum class IGGEventImportance(private val level: Int) {
    BASIC(1), IMPORTANT(4), CRUCIAL(7);

    fun getValue(): Int = level
}
