/*
 * Supplies the IGG id, access key and game id that app rating needs.
 */
package com.syvitia.sdk.apprating

interface IGGAppRatingCompatProxy {
    fun getIGGId(): String
    fun getAccessKey(): String
    fun getGameId(): String
}
