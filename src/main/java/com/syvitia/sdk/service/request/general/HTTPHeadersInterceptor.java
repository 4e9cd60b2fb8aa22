/*
 * Adds headers to outgoing HTTP requests. Every request gets a UTF-8 Charset header, and a request
 * whose URL text contains one of a fixed list of domains also gets a User-Agent header from the
 * generator. Matching is a plain substring test on the whole URL string. The response and
 * exception hooks do nothing.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGUserAgentGenerator;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HTTPHeadersInterceptor implements HTTPInterceptor {
    private static final String TAG = "HTTPHeadersInterceptor";
    /**
     * Filled once in the static block. The list order only decides which domain is logged, since
     * every match yields the same generated agent.
     */
    private static final List<String> DOMAINS = new ArrayList<>();

    static {
        DOMAINS.add("games-one.example");
        DOMAINS.add("games-two.example");
        DOMAINS.add("games-three.example");
        DOMAINS.add("games-four.example");
        DOMAINS.add("games-five.example");
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        String userAgent = getCustomUserAgentByUrl(request.getUrl().toString());
        // An empty result means no domain matched, so no User-Agent header is added.
        if (!"".equals(userAgent)) {
            request.getHeaders().addHeader("User-Agent", userAgent);
        }
        // Added whatever the domain.
        request.getHeaders().addHeader("Charset", "UTF-8");
    }

    // Returns the SDK user agent for URLs on known domains, otherwise an empty string.
    private String getCustomUserAgentByUrl(String url) {
        String userAgent = "";
        for (String domain : DOMAINS) {
            if (url.contains(domain)) {
                LogUtils.i(TAG, url + " contains " + domain);
                // A generator is built only on the first match, and the break stops the scan
                // there.
                userAgent = new IGGUserAgentGenerator().generate();
                break;
            }
        }
        return userAgent;
    }

    /**
     * Responses pass through untouched.
     */
    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {
    }
}
