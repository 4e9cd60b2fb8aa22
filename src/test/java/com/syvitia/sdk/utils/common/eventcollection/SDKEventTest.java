/*
 * Checks how SDKEvent splits a URL into host and path, forms codes as "http_" plus the status or
 * "e_" plus the exception class, writes JSON, and masks a token value with sensitiveData.
 */
package com.syvitia.sdk.utils.common.eventcollection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKEventTest {
    @Test
    public void urlAndCodes() {
        SDKEvent event = new SDKEvent();
        event.setURL("https://games-one.example/config?key=live");
        event.setHTTPCode(502);
        // org.json escapes "/" as "\/", which is why the expected path reads "\/config?key=live".
        assertEquals("{\"code\":\"http_502\",\"host\":\"games-one.example\",\"path\":\"\\/config?key=live\"}", event.toJson().toString());
        event.setURL("no url");
        event.setException(new IllegalStateException());
        // A string that does not parse as a URL is kept whole as the host.
        assertEquals("no url e_java.lang.IllegalStateException", event.getHost() + " " + event.getCode());
        event.setURL("https://games-one.example/pay?token=t1&item=3");
        event.sensitiveData();
        // Only the token value becomes "***"; item=3 stays.
        assertEquals("/pay?token=***&item=3", event.getPath());
    }
}
