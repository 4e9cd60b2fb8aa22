/*
 * Compares signByOrderAsc with an MD5 recomputed here from the text the signer is expected to
 * build. Pairs are sorted by key in case-sensitive ascending order and joined with "&". Every
 * value but the last pair's is URL-encoded. A second test covers isNullOrEmpty on JSON fields.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpParamsSignerTest {
    @Test
    public void signsSortedPairsEncodingAllButTheLast() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", "a b");
        params.put("Zone", "x/y");
        params.put("content", "ok&");
        params.put("star", "5");
        // "Zone" sorts before the lowercase keys, because uppercase comes first in the ordering.
        // "x/y" becomes x%2Fy and "ok&" becomes ok%26, while timestamp, the last pair, keeps its
        // raw "a b".
        String text = "Zone=x%2Fy&content=ok%26&star=5&timestamp=a b";
        // BigInteger(1, digest) reads the digest as positive, and %032x pads it back to 32 hex
        // digits when it begins with zero bytes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, new HttpParamsSigner().signByOrderAsc(params));

        // Inserting "keys" first shows that sorting, not insertion order, decides: "key" is a
        // prefix of "keys" and comes first.
        LinkedHashMap<String, String> prefixed = new LinkedHashMap<>();
        prefixed.put("keys", "1");
        prefixed.put("key", "2");
        text = "key=2&keys=1";
        md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, new HttpParamsSigner().signByOrderAsc(prefixed));
    }

    @Test
    public void isNullOrEmpty() throws Exception {
        // A JSON null, an empty string and an absent key all count as null-or-empty; only "x" does
        // not.
        JSONObject json = new JSONObject("{\"a\":null,\"b\":\"\",\"c\":\"x\"}");
        assertTrue(JSONObjectExtendKt.isNullOrEmpty(json, "a"));
        assertTrue(JSONObjectExtendKt.isNullOrEmpty(json, "b"));
        assertTrue(JSONObjectExtendKt.isNullOrEmpty(json, "missing"));
        assertFalse(JSONObjectExtendKt.isNullOrEmpty(json, "c"));
    }
}
