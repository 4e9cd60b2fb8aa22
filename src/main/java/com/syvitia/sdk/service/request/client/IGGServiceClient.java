package com.syvitia.sdk.service.request.client;

import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of the SDK's service clients: relative paths under baseUrl(), the api version sent as the
 * API-Version header, answers sorted by the envelope's error.code. Subclasses keep their own game id
 * (this class exposes none, so a subclass property gameId does not clash).
 */
public abstract class IGGServiceClient {

    public interface ResponseListener {
        /**
         * error.code 0: the envelope's data object (an empty object when data is not an object).
         */
        void onSuccess(JSONObject resultData);

        /**
         * error.code other than 0, with the whole envelope.
         */
        void onBusinessError(int businessErrorCode, JSONObject resultData);

        /**
         * No usable envelope: 3000, 4000, 5000, 5001 or 6000.
         */
        void onFail(int requestErrorCode);
    }

    /**
     * The gateway tells games apart by the parameters each request carries, so game id and secret
     * key are not kept here.
     */
    public IGGServiceClient(String gameId, String secretKey) {
    }

    public abstract String baseUrl();

    public abstract String apiVersion();

    /**
     * POSTs params as a form to baseUrl() + path; headers may be null. The listener is called on
     * the main thread.
     */
    public void post(String path, Map<String, String> params, HTTPRequestHeadersDelegate headers, final ResponseListener listener) {
        HTTPRequest request = new HTTPRequest(HTTPRequest.POST, baseUrl() + path, params);
        request.getHeaders().addHeader("API-Version", apiVersion());
        if (headers != null) {
            request.getHeaders().addHeaders(headers.getHeaders());
        }
        HTTPClient.request(request, new HTTPClient.EnvelopeListener() {
            @Override
            public void onFinished(int code, HTTPResponse response, JSONObject envelope) {
                if (code != 0) {
                    listener.onFail(code);
                    return;
                }
                int businessCode = envelope.optJSONObject("error").optInt("code");
                if (businessCode != 0) {
                    listener.onBusinessError(businessCode, envelope);
                    return;
                }
                JSONObject data = envelope.optJSONObject("data");
                listener.onSuccess(data == null ? new JSONObject() : data);
            }
        });
    }
}
