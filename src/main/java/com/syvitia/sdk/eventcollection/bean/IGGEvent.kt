package com.syvitia.sdk.eventcollection.bean

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import org.json.JSONObject

/**
 * An event raised by the game; the public counterpart of IGGInternalEvent.
 */
class IGGEvent(name: String, value: JSONObject) : RawEvent(name, value) {
}
