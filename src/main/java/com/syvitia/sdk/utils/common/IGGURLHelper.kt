package com.syvitia.sdk.utils.common

import android.net.Uri

/**
 * Builds every SDK server URL from one root, the gateway.
 */
object IGGURLHelper {
    private const val GATEWAY_PROPERTY = "syvitia.sdk.gateway"
    private const val DEFAULT_GATEWAY = "https://games-one.example"

    /**
     * The system property syvitia.sdk.gateway (default https://games-one.example) without trailing
     * '/'; read on every call, so a changed property applies to the next request.
     */
    @JvmStatic
    fun gateway(): String {
        return System.getProperty(GATEWAY_PROPERTY, DEFAULT_GATEWAY).trimEnd('/')
    }

    fun getAppRatingFeedbackAPI(): String {
        return gateway() + "/apprating/feedback"
    }

    /**
     * The store entry of the game for a distributor ("" = the default store).
     */
    fun getAppRatingAPI(gid: String, distributor: String): String {
        return gateway() + "/apprating/store?game_id=" + Uri.encode(gid) + "&distributor=" + Uri.encode(distributor)
    }

    /**
     * Base URL of in-game reporting; IGGServiceClient joins the relative paths to it.
     */
    fun getInGameReportingApi(): String {
        return gateway() + "/ingamereporting/"
    }
}
