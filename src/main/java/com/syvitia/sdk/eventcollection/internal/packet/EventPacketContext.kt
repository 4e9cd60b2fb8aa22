/*
 * Holds the identifiers attached to an event packet and turns them into a JSON object under fixed
 * snake_case keys.
 */
package com.syvitia.sdk.eventcollection.internal.packet

import org.json.JSONException
import org.json.JSONObject

class EventPacketContext(var IGGID: String?, var gameId: String?, var uiid: String?, var udid: String?, var adid: String?) {

    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject =
            JSONObject().apply {
                // On Android, put with a null value removes the key, so a null field is left out
                // of the object.
                put("iggid", IGGID)
                put("game_id", gameId)
                put("uiid", uiid)
                put("udid", udid)
                put("adid", adid)
            }
}
