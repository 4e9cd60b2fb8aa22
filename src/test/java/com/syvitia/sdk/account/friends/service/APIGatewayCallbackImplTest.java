/*
 * Feeds canned HTTP responses into the API gateway callback and records which result method it
 * calls, and with what arguments.
 */
package com.syvitia.sdk.account.friends.service;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import java.io.IOException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIGatewayCallbackImplTest {
    private String heard;

    /**
     * Each callback method overwrites heard with a string that names the path taken, so respond
     * can return it.
     */
    private final APIGatewayCallbackImpl callback = new APIGatewayCallbackImpl(new Callback() {
        public void onSuccess(JSONObject data) { heard = "success " + data; }
        public void onError(int code, JSONObject response) { heard = "error " + code + " " + response; }
        public void onConnectionError(HTTPException error) { heard = "connection " + error.getError().getCode(); }
    });

    private String respond(int status, String body) {
        callback.onResponse(new HTTPRequest(HTTPRequest.GET, "http://127.0.0.1/x", null), new HTTPResponse(status, body));
        return heard;
    }

    @Test
    public void mapsEnvelopeStatusAndConnectionErrors() {
        // A 200 response with error code 0 passes its data on as success, and an empty array for
        // data becomes an empty object.
        assertEquals("success {\"a\":1}", respond(200, "{\"error\":{\"code\":0},\"data\":{\"a\":1}}"));
        assertEquals("success {}", respond(200, "{\"error\":{\"code\":0},\"data\":[]}"));
        // A non-zero envelope code goes to onError with that code and the whole body. An
        // unparsable HTML body gives 5001 with no body, and a 502 status gives 502 with no body.
        assertEquals("error 7 {\"error\":{\"code\":7}}", respond(200, "{\"error\":{\"code\":7}}"));
        assertEquals("error 5001 null", respond(200, "<html>"));
        assertEquals("error 502 null", respond(502, ""));
        callback.onConnectionError(new HTTPRequest(HTTPRequest.GET, "http://127.0.0.1/x", null), new HTTPException(3000, new IOException()));
        assertEquals("connection 3000", heard);
    }
}
