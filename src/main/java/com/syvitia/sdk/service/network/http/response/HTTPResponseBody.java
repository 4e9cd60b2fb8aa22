package com.syvitia.sdk.service.network.http.response;

/**
 * The body of a response, decoded as UTF-8.
 */
public class HTTPResponseBody {
    private final String text;

    public HTTPResponseBody(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
