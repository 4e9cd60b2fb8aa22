package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * Hooks of the HTTP core, called on the network thread: before the request is sent (headers may
 * still be added), after a response arrived, and when no response arrived.
 */
public interface HTTPInterceptor {
    void interceptRequest(HTTPRequest request);

    void interceptResponse(HTTPRequest request, HTTPResponse response);

    void interceptException(HTTPRequest request, HTTPException e);
}
