package com.syvitia.sdk.service.network.http.response;

/**
 * An HTTP response: its status code and body.
 */
public class HTTPResponse {
    private final int code;
    private final HTTPResponseBody body;

    public HTTPResponse(int code, String body) {
        this.code = code;
        this.body = new HTTPResponseBody(body);
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public HTTPResponseBody getBody() {
        return body;
    }
}
