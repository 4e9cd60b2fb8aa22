/*
 * Turns an API gateway HTTP result into calls on the given Callback. A successful response yields
 * a parsed data object; a failure yields an error code with optional JSON; a network failure
 * yields the connection error. On a successful response, the JSON body's error.code decides
 * between success and error. Every callback call is skipped when callback is null, so results are
 * then only logged on connection errors.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.api.APIGatewayCallback;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public class APIGatewayCallbackImpl implements APIGatewayCallback {
    private final static String TAG = "APIGatewayCallbackImpl";

    private Callback callback;

    APIGatewayCallbackImpl(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(HTTPRequest request, HTTPResponse response) {
        // 请求成功时解析返回数据
        if (response.isSuccess()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody().getString());
                JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                int code = errorJsonObject.getInt("code");
                // 当error.code为0时,表示没有错误发生,此时data为json数据
                // 当error.code!=0时,表示有错误发生,整个返回对象交给onError
                if (code == 0) {
                    String dataString = jsonObject.getString("data");
                    // getString returns the data value as text, so an empty array arrives as "[]".
                    // That case, like an empty value, yields an empty JSONObject instead of
                    // failing in getJSONObject.
                    if (dataString == null || dataString.length() == 0 || "[]".equals(dataString)) {
                        if (callback != null) {
                            callback.onSuccess(new JSONObject());
                        }
                    } else {
                        jsonObject = jsonObject.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(jsonObject);
                        }
                    }
                } else {
                    if (callback != null) {
                        // The whole response object, not just data, goes to onError along with the
                        // nonzero code.
                        callback.onError(code, jsonObject);
                    }
                }
            } catch (Exception e) {
                // Any parse failure ends here and is reported as 5001 with no JSON. Examples are a
                // body without an error object or data that is a non-empty array such as "[1]".
                LogUtils.e(TAG, "", e);
                if (callback != null) {
                    callback.onError(5001, null);
                }
            }
        } else {
            if (callback != null) {
                // A non-success response reports the response's own code and no JSON, and its body
                // is never parsed.
                callback.onError(response.getCode(), null);
            }
        }
    }

    @Override
    public void onConnectionError(HTTPRequest request, HTTPException error) {
        LogUtils.e(TAG, new StringBuilder().append(request.getUrl().toString()).append(" request error.error code:")
                .append(error.getError().getCode()).toString(), error.getThrowable());
        if (callback != null) {
            callback.onConnectionError(error);
        }
    }
}
