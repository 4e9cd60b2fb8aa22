/*
 * Callback that receives the feedback web page address built by the standard rating flow.
 */
package com.syvitia.sdk.apprating

interface IGGFeedbackWebPageURLResultListener {
    fun onResult(url: String)
}
