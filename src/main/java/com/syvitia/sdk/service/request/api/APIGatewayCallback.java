package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * Callback of an API-gateway request: onResponse for every response, whatever its status;
 * onConnectionError when no response arrived.
 */
public interface APIGatewayCallback {
    void onResponse(HTTPRequest request, HTTPResponse response);

    void onConnectionError(HTTPRequest request, HTTPException error);
}
