/*
 * Turns the event_collection JSON object into an immutable config through parse, which reads each
 * part leniently. Missing objects become null parts, missing numbers take the companion defaults,
 * and the mode falls back to Normal. parseStream, parseLimit and parseStrings are helpers that
 * parse calls for the nested objects and arrays.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONArray
import org.json.JSONObject

/**
 * The event-collection part of the remote config: the mode, the client ip the server saw, the
 * game and SDK streams, and the limits shared by both clients. A missing part is null.
 */
class EventCollectionConfig(
    val mode: Mode,
    val ip: String?,
    val gameStream: StreamConfig?,
    val sdkStream: StreamConfig?,
    val limit: EventLimitConfig?,
    val limitWithIGGID: EventLimitWithIGGIDConfig?
) {

    /**
     * Normal writes and flushes events; Close drops every event.
     */
    enum class Mode {
        Normal, Close
    }

    companion object {

        /**
         * Binary nine ones, 511, so the default mask passes every level from 1 to 9.
         */
        const val DEFAULT_EVENT_LEVEL = 0b111111111
        const val DEFAULT_SEND_INTERNAL = 30

        /**
         * Reads {"mode", "ip", "game_stream", "sdk_stream", "limit", "limit_with_iggid"}. An
         * unknown or missing mode is Normal.
         */
        fun parse(json: JSONObject): EventCollectionConfig {
            val modeName = json.optString("mode")
            // Matching ignores case, so "close" and "CLOSE" both give Close.
            val mode = Mode.values().firstOrNull { it.name.equals(modeName, ignoreCase = true) } ?: Mode.Normal
            // Built only when limit_with_iggid exists; absent iggids or event_name_filters arrays
            // stay null rather than empty.
            val limitWithIGGID = json.optJSONObject("limit_with_iggid")?.let {
                EventLimitWithIGGIDConfig(
                    parseStrings(it.optJSONArray("iggids")),
                    it.optInt("event_level", DEFAULT_EVENT_LEVEL),
                    parseStrings(it.optJSONArray("event_name_filters")),
                    it.optInt("send_internal", DEFAULT_SEND_INTERNAL)
                )
            }
            return EventCollectionConfig(
                mode,
                json.opt("ip") as? String,
                parseStream(json.optJSONObject("game_stream")),
                parseStream(json.optJSONObject("sdk_stream")),
                parseLimit(json.optJSONObject("limit")),
                limitWithIGGID
            )
        }

        private fun parseStream(json: JSONObject?): StreamConfig? {
            if (json == null) {
                return null
            }
            return StreamConfig(
                json.optString("stream_name"),
                json.optString("region"),
                json.optString("access_key"),
                json.optString("secret_key")
            )
        }

        private fun parseLimit(json: JSONObject?): EventLimitConfig? {
            if (json == null) {
                return null
            }
            return EventLimitConfig(
                json.optInt("event_level", DEFAULT_EVENT_LEVEL),
                parseStrings(json.optJSONArray("event_name_filters")),
                json.optInt("send_internal", DEFAULT_SEND_INTERNAL)
            )
        }

        private fun parseStrings(array: JSONArray?): List<String>? {
            if (array == null) {
                return null
            }
            val strings = ArrayList<String>()
            for (i in 0 until array.length()) {
                // getString throws JSONException for an element it cannot return as a string, so
                // one such element fails the whole parse instead of being skipped.
                strings.add(array.getString(i))
            }
            return strings
        }
    }
}
