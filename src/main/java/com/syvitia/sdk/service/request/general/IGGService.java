/*
 * Implements IService on top of HTTPClient: both public methods pass their arguments to send,
 * differing only in the HTTPRequest method constant. send builds the request, adds the delegate's
 * headers, and turns the client's finish callback into one GeneralRequestListener call. That call
 * carries an IGGException built from the transport code, the HTTP status and the body text.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

import org.json.JSONObject;

import java.util.Map;

/**
 * IService over the HTTP core: GET puts the parameters into the query, POST sends them as a form.
 * The delegate's headers are asked for when the request is built.
 */
public class IGGService implements IService {

    @Override
    public void getRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, GeneralRequestListener listener) {
        send(HTTPRequest.GET, url, params, headers, listener);
    }

    @Override
    public void postRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, GeneralRequestListener listener) {
        send(HTTPRequest.POST, url, params, headers, listener);
    }

    private void send(String method, String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, final GeneralRequestListener listener) {
        HTTPRequest request = new HTTPRequest(method, url, params);
        // The delegate is optional; with null no extra headers are added.
        if (headers != null) {
            request.getHeaders().addHeaders(headers.getHeaders());
        }
        HTTPClient.request(request, new HTTPClient.EnvelopeListener() {
            @Override
            public void onFinished(int code, HTTPResponse response, JSONObject envelope) {
                // Status and body depend only on whether a response object exists, so a non-zero
                // code can still arrive with them; without a response both are null.
                Integer status = response == null ? null : Integer.valueOf(response.getCode());
                String body = response == null ? null : response.getBody().getString();
                // Only code 0 counts as success; any other code becomes the exception code as
                // decimal text, e.g. 5000 becomes "5000".
                if (code == 0) {
                    listener.onGeneralRequestFinished(IGGException.noneException(), status, body);
                } else {
                    listener.onGeneralRequestFinished(IGGException.exception(String.valueOf(code)), status, body);
                }
            }
        });
    }
}
