/*
 * Runs the passport login flow. login starts a web view activity for a result, and the page's web
 * view client turns an iggsdk result URL into an activity result. onActivityResult then passes
 * that result to the listener as an error and a token. A local game server serves the login page.
 */
package com.syvitia.sdk.account.iggpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;
import gameserver.GameServer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import testing.LoggedIn;

@RunWith(RobolectricTestRunner.class)
public class IGGPassportLoginManagerTest {
    private GameServer server;
    private Activity host;
    private final IGGPassportLoginManager manager = new IGGPassportLoginManager();
    private final List<Object> got = new ArrayList<>();
    private int requestCode;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        LoggedIn.kungfu(server, "live");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the request code for forward and clears got. It then checks the code of the launched
     * request before building the page activity from that intent, because the result must come
     * back under the same code.
     */
    private IGGPassportWebViewActivity open(int code) {
        requestCode = code;
        got.clear();
        manager.login(code, host, (e, result) -> got.addAll(Arrays.asList(e, result)));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        return Robolectric.buildActivity(IGGPassportWebViewActivity.class, started.intent).setup().get();
    }

    private static WebView web(Activity page) {
        // The WebView is the second child of the first child in the content frame, so a change to
        // the page layout breaks this lookup.
        return (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    private String end(Activity page, String url) {
        shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), url);
        return forward(page);
    }

    /**
     * The page must have finished itself with a result. That result is passed to the manager by
     * hand, standing in for the host activity, and the code of the listener's first argument is
     * returned.
     */
    private String forward(Activity page) {
        assertTrue(page.isFinishing());
        manager.onActivityResult(requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return ((IGGException) got.get(0)).getCode();
    }

    @Test
    public void browserLoginAnswersThePagesToken() throws Exception {
        IGGPassportWebViewActivity page = open(IGGPassportLoginManager.REQUEST_CODE_LOGIN);
        String url = shadowOf(web(page)).getLastLoadedUrl();
        assertEquals(server.root() + "/passport/login?scenario=login&game_id=1001&for_audting=0", url);
        // The test server answers a POST of an account name with a page that contains the iggsdk
        // link carrying the token.
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("account=alice".getBytes(StandardCharsets.UTF_8));
        Matcher link = Pattern.compile("iggsdk://[^\"]+token=([^\"]+)")
                .matcher(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        // A success still delivers an exception object, but its code is null.
        assertNull(end(page, link.group()));
        assertEquals(link.group(1), ((IGGPassportTokenResult) got.get(1)).getToken());
    }

    @Test
    public void failuresCancelAndMissingHelperApp() {
        // Pairs of page result code and expected SDK code: 0 gives 114101, 950 gives 114102, 1001
        // gives 114103, 1002 gives 114104 and 1500 gives 114105, each with a null token result.
        String[] codes = {"0", "114101", "950", "114102", "1001", "114103", "1002", "114104", "1500", "114105"};
        for (int i = 0; i < codes.length; i += 2) {
            IGGPassportWebViewActivity page = open(IGGPassportLoginManager.REQUEST_CODE_BIND);
            assertTrue(shadowOf(web(page)).getLastLoadedUrl().contains("scenario=bind"));
            assertEquals(codes[i + 1], end(page, "iggsdk://account.iggpassport/result?code=" + codes[i]));
            assertNull(got.get(1));
        }
        IGGPassportWebViewActivity page = open(IGGPassportLoginManager.REQUEST_CODE_LOGIN);
        // Backing out of the page maps to 114103, while a plain RESULT_CANCELED with no intent
        // maps to 114101.
        page.onBackPressed();
        assertEquals("114103", forward(page));
        open(IGGPassportLoginManager.REQUEST_CODE_LOGIN);
        manager.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("114101", ((IGGException) got.get(0)).getCode());

        // With activity checks on, starting an activity that nothing resolves throws. Native
        // behavior without the helper app therefore reports 114106 at once, with no result round
        // trip.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        manager.setBehavior(IGGPassportLoginBehavior.IGGPassportLoginBehaviorNative);
        got.clear();
        manager.login(IGGPassportLoginManager.REQUEST_CODE_LOGIN, host, (e, result) -> got.add(e));
        assertEquals("114106", ((IGGException) got.get(0)).getCode());
    }
}
