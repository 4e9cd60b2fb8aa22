/*
 * Sends two POSTs through IGGService to the local server and inspects the headers it recorded.
 * Both requests must carry charset UTF-8. Only the second, whose query names games-three.example
 * while the host stays the local server, must carry a user agent starting with "SyvitiaSDK
 * (Android ". Each request is awaited before the next is sent, so the recorded list keeps their
 * order.
 */
package com.syvitia.sdk.service.request.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class HTTPHeadersInterceptorTest {
    @Test
    public void userAgentOnlyForListedDomainsCharsetAlways() throws Exception {
        GameServer server = GameServer.start();
        try {
            HashMap<String, String> params = new HashMap<>();
            // Every parameter is set to "1"; the header checks do not depend on the values.
            for (String key : new String[] {"game_id", "iggid", "content", "star", "timestamp", "type_id", "sign"}) {
                params.put(key, "1");
            }
            // An int array, because the listener lambda cannot assign a local variable; it counts
            // completed callbacks whatever their outcome.
            int[] done = new int[1];
            IService.GeneralRequestListener listener = (e, code, result) -> done[0]++;
            new IGGService().postRequest(server.root() + "/apprating/feedback", params, null, listener);
            Idle.until(() -> done[0] == 1);
            new IGGService().postRequest(server.root() + "/apprating/feedback?via=games-three.example", params, null, listener);
            Idle.until(() -> done[0] == 2);

            // The server keeps each route's requests as a list in arrival order, so index 0 is the
            // first POST.
            List<GameServer.Request> sent = (List<GameServer.Request>) server.state.get("apprating/feedback");
            assertEquals("UTF-8", sent.get(0).headers.get("charset"));
            assertFalse(sent.get(0).headers.get("user-agent").startsWith("SyvitiaSDK"));
            assertEquals("UTF-8", sent.get(1).headers.get("charset"));
            assertTrue(sent.get(1).headers.get("user-agent").startsWith("SyvitiaSDK (Android "));
        } finally {
            server.stop();
        }
    }
}
