package com.syvitia.sdk.service.network.http.request;

import android.net.Uri;

import com.syvitia.sdk.service.network.http.HTTPHeaders;

import java.util.Map;

/**
 * One request of the HTTP core. GET parameters go into the query string (joined with '&' when the
 * URL already has one); POST parameters become the form-urlencoded body.
 */
public class HTTPRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";

    private final String method;
    private final String url;
    private final String body;
    private final HTTPHeaders headers = new HTTPHeaders();

    public HTTPRequest(String method, String url, Map<String, String> params) {
        this.method = method;
        String form = form(params);
        if (POST.equals(method)) {
            this.url = url;
            this.body = form;
        } else {
            this.url = form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;
            this.body = null;
        }
    }

    private static String form(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty one.
                form.append(Uri.encode(param.getKey())).append('=')
                        .append(param.getValue() == null ? "" : Uri.encode(param.getValue()));
            }
        }
        return form.toString();
    }

    public String getMethod() {
        return method;
    }

    /**
     * The whole URL, query included.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The form body of a POST, null for a GET.
     */
    public String getBody() {
        return body;
    }

    public HTTPHeaders getHeaders() {
        return headers;
    }
}
