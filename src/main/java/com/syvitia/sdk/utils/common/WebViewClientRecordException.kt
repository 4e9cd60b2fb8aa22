/*
 * Each failure builds one SDKEvent with the URL, a code and a message and hands it to
 * SDKEventHelper.sdkAPIFailedEvent before the superclass runs, so subclasses keep the default
 * handling.
 */
package com.syvitia.sdk.utils.common

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syvitia.sdk.utils.common.eventcollection.SDKEvent
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper

/**
 * A WebViewClient that records page load errors of the main frame as sdk.api.failed events.
 * Navigation is left to the subclass.
 */
open class WebViewClientRecordException : WebViewClient() {

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        val event = SDKEvent()
        // The legacy callback may pass a null URL, which is recorded as an empty string; the error
        // code is recorded as its decimal text.
        event.setURL(failingUrl ?: "")
        event.setError(errorCode.toString())
        event.msg = description
        SDKEventHelper.sdkAPIFailedEvent(event)
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // Failures of subresources are not recorded, only those of main-frame requests.
        if (request != null && request.isForMainFrame) {
            val event = SDKEvent()
            event.setURL(request.url.toString())
            // With no error response the status is recorded as 0 and the message as null.
            event.setHTTPCode(errorResponse?.statusCode ?: 0)
            event.msg = errorResponse?.reasonPhrase
            SDKEventHelper.sdkAPIFailedEvent(event)
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }
}
