/*
 * Maps each client kind to the lowercase string tag it carries.
 */
package com.syvitia.sdk.eventcollection.internal.bean

enum class EventHubClientType(value: String) {
    GAME("game"), SDK("sdk");

    var value = ""
        private set

    init {
        this.value = value
    }
}
