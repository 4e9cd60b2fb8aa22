package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * An event name and its value. The time is taken when the event is made, because sending runs
 * later on the executor. The name is mutable so a client can add its prefix.
 */
open class RawEvent(var name: String, val value: JSONObject) {
    val time: Long = System.currentTimeMillis()
}
