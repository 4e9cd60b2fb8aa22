/*
 * A RawEvent subtype that adds nothing beyond its name and JSON value.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

class IGGInternalEvent(name: String, value: JSONObject) : RawEvent(name, value) {
}
