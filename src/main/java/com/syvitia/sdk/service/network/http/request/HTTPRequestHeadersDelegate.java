package com.syvitia.sdk.service.network.http.request;

import java.util.Map;

/**
 * Supplies extra request headers; asked each time a request is built.
 */
public interface HTTPRequestHeadersDelegate {
    Map<String, String> getHeaders();
}
