package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.Map;

/**
 * Plain requests to absolute URLs; the answer is handed back as text.
 */
public interface IService {
    void getRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, GeneralRequestListener listener);

    void postRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headers, GeneralRequestListener listener);

    interface GeneralRequestListener {
        /**
         * Called on the main thread. exception is never null: a none-exception with the body as
         * result on success, otherwise its code is the transport code as text (3000, 4000, 5000, 5001,
         * 6000). code is the HTTP status, null when no response arrived.
         */
        void onGeneralRequestFinished(IGGException exception, Integer code, String result);
    }
}
