package com.syvitia.sdk.eventcollection.bean

/**
 * One entry of the game's declared event catalogue: an event name and the importance its pushes
 * get.
 */
class IGGPredefinedEvent(private val name: String, private val importance: IGGEventImportance) {

    fun getName(): String = name

    fun getImportance(): IGGEventImportance = importance
}
