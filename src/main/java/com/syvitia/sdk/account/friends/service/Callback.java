package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.service.network.http.HTTPException;

import org.json.JSONObject;

/**
 * What APIGatewayCallbackImpl reports: the data object of a successful envelope, an error code
 * (business code with the whole envelope, 5001 or the HTTP status with null), or a request that got
 * no response.
 */
public interface Callback {
    void onSuccess(JSONObject data);

    void onError(int code, JSONObject response);

    void onConnectionError(HTTPException error);
}
