package com.syvitia.sdk.eventcollection.internal.bean

enum class EventHubClientType(value: String) {
    GAME("game"), SDK("sdk");

    var value = ""
        private set

    /**
     * value is always the constant's name, so GAME yields "GAME"; the constructor argument is not
     * stored.
     */
    init {
        this.value = name
    }
}
