package com.syvitia.sdk.service.network.http;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.general.HTTPHeadersInterceptor;
import com.syvitia.sdk.utils.common.eventcollection.SDKEvent;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The one HTTP core of the SDK. A request runs on a {@link NetworkExcutor} thread through
 * HttpURLConnection, passes the headers interceptor, and its result is posted to the main
 * looper. IGGService, IGGServiceCall and IGGServiceClient are faces of {@link #request}.
 *
 * Transport codes: 3000 no connection or unknown host, 4000 any other I/O error or timeout,
 * 5000 a non-2xx status, 5001 a body that is not JSON or has no error.code, 6000 an empty body.
 * Each failure is also reported as an sdk.api.failed event.
 */
public final class HTTPClient {
    private static final String TAG = "HTTPClient";

    private static final int NO_CONNECTION = 3000;
    private static final int IO_ERROR = 4000;
    private static final int BAD_STATUS = 5000;
    private static final int BAD_BODY = 5001;
    private static final int EMPTY_BODY = 6000;

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final HTTPInterceptor INTERCEPTOR = new HTTPHeadersInterceptor();

    /**
     * Receives the checked result of {@link #request}: code 0 with the parsed envelope
     * ({"error":{"code":..},"data":..}) and the response, or a transport code with the response
     * when one arrived (null otherwise) and no envelope.
     */
    public interface EnvelopeListener {
        void onFinished(int code, HTTPResponse response, JSONObject envelope);
    }

    private HTTPClient() {
    }

    /**
     * Sends the request and checks the answer down to the envelope's error.code; see the transport
     * codes above.
     */
    public static void request(final HTTPRequest request, final EnvelopeListener listener) {
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                HTTPResponse response = null;
                JSONObject envelope = null;
                int code;
                try {
                    response = exchange(request);
                    code = check(request, response);
                    if (code == 0) {
                        envelope = new JSONObject(response.getBody().getString());
                    }
                } catch (Exception e) {
                    failed(request, e);
                    code = transportCode(e);
                }
                final int finalCode = code;
                final HTTPResponse finalResponse = response;
                final JSONObject finalEnvelope = envelope;
                toMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(finalCode, finalResponse, finalEnvelope);
                    }
                });
            }
        });
    }

    private static HTTPResponse exchange(HTTPRequest request) throws IOException {
        INTERCEPTOR.interceptRequest(request);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> header : request.getHeaders().all().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getBody() != null) {
                byte[] form = request.getBody().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            HTTPResponse response = new HTTPResponse(status, in == null ? "" : read(in));
            if (!response.isSuccess()) {
                SDKEvent event = event(request);
                event.setHTTPCode(status);
                event.setMsg(String.valueOf(BAD_STATUS));
                SDKEventHelper.Companion.sdkAPIFailedEvent(event);
            }
            INTERCEPTOR.interceptResponse(request, response);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * 0 when the answer is a JSON envelope with error.code, otherwise 5000, 6000 or 5001 (the last two
     * reported here; a bad status was reported by exchange).
     */
    private static int check(HTTPRequest request, HTTPResponse response) {
        if (!response.isSuccess()) {
            return BAD_STATUS;
        }
        String body = response.getBody().getString();
        int code = 0;
        if (body.trim().length() == 0) {
            code = EMPTY_BODY;
        } else {
            try {
                new JSONObject(body).getJSONObject("error").getInt("code");
            } catch (Exception e) {
                LogUtils.e(TAG, request.getUrl() + " answered no envelope", e);
                code = BAD_BODY;
            }
        }
        if (code != 0) {
            SDKEvent event = event(request);
            event.setError(String.valueOf(code));
            SDKEventHelper.Companion.sdkAPIFailedEvent(event);
        }
        return code;
    }

    /**
     * A request that got no response: logs it, reports it, and tells the interceptor.
     */
    private static void failed(HTTPRequest request, Exception e) {
        int code = transportCode(e);
        LogUtils.e(TAG, request.getUrl() + " failed with " + code, e);
        SDKEvent event = event(request);
        event.setException(e);
        event.setMsg(String.valueOf(code));
        SDKEventHelper.Companion.sdkAPIFailedEvent(event);
        INTERCEPTOR.interceptException(request, new HTTPException(code, e));
    }

    private static int transportCode(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof NoRouteToHostException) {
            return NO_CONNECTION;
        }
        return IO_ERROR;
    }

    private static SDKEvent event(HTTPRequest request) {
        SDKEvent event = new SDKEvent();
        event.setURL(request.getUrl());
        return event;
    }

    private static void toMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
