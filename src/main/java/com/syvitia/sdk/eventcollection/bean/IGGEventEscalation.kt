package com.syvitia.sdk.eventcollection.bean

/**
 * Raises an event's level above its importance by zero, one or two steps.
 */
enum class IGGEventEscalation(private val step: Int) {
    NONE(0), LEVEL_1(1), LEVEL_2(2);

    fun getValue(): Int = step
}
