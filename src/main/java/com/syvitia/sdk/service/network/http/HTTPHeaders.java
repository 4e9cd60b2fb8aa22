package com.syvitia.sdk.service.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers of one request. They stay mutable until the request is sent; adding a name again
 * replaces its value.
 */
public class HTTPHeaders {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Adds every entry of the map; null adds nothing.
     */
    public void addHeaders(Map<String, String> more) {
        if (more != null) {
            headers.putAll(more);
        }
    }

    Map<String, String> all() {
        return headers;
    }
}
