package com.syvitia.sdk.service.request.prefixe;

import android.content.Context;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;

import org.json.JSONObject;

/**
 * Runs an IGGServiceRequest on the HTTP core, asynchronously; the request's finish listener hears
 * the result on the main thread.
 */
public class IGGServiceCall {

    /**
     * The gateway tells games apart by the parameters each request carries, so the context, game id
     * and secret key are not needed by the call itself.
     */
    public IGGServiceCall(Context context, String gameId, String secretKey) {
    }

    /**
     * extraHeaders (may be null) are added after the request's own headers.
     */
    public void call(final IGGServiceRequest request, HTTPRequestHeadersDelegate extraHeaders) {
        HTTPRequest httpRequest = new HTTPRequest(request.getMethod().name(),
                request.getServiceURLBuilder().build(), request.getParameters());
        httpRequest.getHeaders().addHeaders(request.getHeads());
        if (extraHeaders != null) {
            httpRequest.getHeaders().addHeaders(extraHeaders.getHeaders());
        }
        HTTPClient.request(httpRequest, new HTTPClient.EnvelopeListener() {
            @Override
            public void onFinished(int code, HTTPResponse response, JSONObject envelope) {
                String body = response == null ? null : response.getBody().getString();
                request.getRequestFinishListener().onFinished(
                        code == 0 ? IGGException.noneException() : IGGException.exception(String.valueOf(code)), body);
            }
        });
    }
}
