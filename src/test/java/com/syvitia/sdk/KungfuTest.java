/*
 * Drives SDK initialization against a local game server and checks the remote config results, the
 * app-rating mode, configs for other game ids, the fallback to a backed-up config once the gateway
 * is unreachable, and teardown. The helpers wait on Idle.until until the asynchronous listener
 * fires, so each assertion sees a finished init. The first Kungfu instance is reused throughout,
 * so the backup from its earlier successful inits is still there for the failback step.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.apprating.IGGMinimizedAppRating;
import com.syvitia.sdk.apprating.IGGStarndardAppRating;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import gameserver.GameServer;
import java.lang.reflect.Proxy;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class KungfuTest {
    /**
     * Slot 0 gets the config or null, slot 1 the backup or null, and slot 2 whether the shared
     * EventHub had a game client when the listener ran. Both callbacks set slot 2, so it also
     * serves as the completion flag.
     */
    private static Object[] init(Kungfu kungfu, String key) {
        Object[] out = new Object[3];
        kungfu.initialize(key, new Kungfu.IGGSDKInitFinishedListener() {
            public void onInitialized(IGGPrimaryAppConfig conf, IGGEasternStandardTime time) { heard(conf, null); }
            public void onFailback(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime time) { heard(null, backup); }

            private void heard(IGGPrimaryAppConfig conf, IGGPrimaryAppConfigBackup backup) {
                out[0] = conf;
                out[1] = backup;
                out[2] = EventHub.Companion.sharedInstance().getGameClient() != null;
            }
        });
        Idle.until(() -> out[2] != null);
        return out;
    }

    private static String review(IGGAppRating rating) {
        String[] mode = new String[1];
        rating.requestReview(new IGGAppRating.IGGRequestReviewListener() {
            public void onDisabled(IGGAppRatingStatus status) { }
            public void onStarndardModeEnabled(IGGStarndardAppRating r) { mode[0] = "standard"; }
            public void onMinimizedModeEnabled(IGGMinimizedAppRating r) { mode[0] = "minimized"; }
            public void onError(IGGException e) { mode[0] = "error"; }
        });
        // onDisabled leaves the mode unset, so this wait ends only through the standard, minimized
        // or error callbacks.
        Idle.until(() -> mode[0] != null);
        return mode[0];
    }

    @Test
    public void initializeFailbackChangeGameIdDestroy() throws Exception {
        GameServer server = GameServer.start();
        String root = server.root();
        EventHub.Companion.sharedInstance().release();
        Kungfu kungfu = new Kungfu();
        // The proxy answers "1001" for both the game id and the secret key, false for boolean
        // getters and null for everything else.
        kungfu.setConfigurationProvider((IGGConfigurationProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGGConfigurationProvider.class}, (p, m, a) ->
                        m.getName().equals("getApplication") ? RuntimeEnvironment.getApplication()
                                : m.getName().matches("getGameId|getSecretKey") ? "1001" : m.getReturnType() == boolean.class ? false : null));
        try {
            // An app_rating_status of "1" leads to the standard review mode, and a non-numeric
            // value such as "abc" leads to minimized.
            server.state.put("config/1001/test", new JSONObject().put("app_rating_status", "1"));
            assertEquals(true, init(kungfu, "test")[2]);
            assertEquals("kindly", kungfu.getAgreementSigning().getInformType());
            assertEquals("standard", review(kungfu.getAppRating()));

            server.state.put("config/1001/test", new JSONObject().put("app_rating_status", "abc"));
            init(kungfu, "test");
            assertEquals("minimized", review(kungfu.getAppRating()));

            Kungfu other = new Kungfu();
            // A separate instance with game id 2002 reads its own config, whose first item has id
            // 200201.
            other.changeGameId("2002");
            assertEquals(200201, ((IGGPrimaryAppConfig) init(other, "live")[0]).getItems().getJSONObject(0).getInt("id"));
        } finally {
            server.stop();
        }
        // The server is stopped, so pointing the gateway at its old root makes the request fail.
        // Init then reports the backup, which holds the last "abc" config and keeps the inform
        // type "kindly".
        System.setProperty("syvitia.sdk.gateway", root);
        Object[] down = init(kungfu, "test");
        assertNull(down[0]);
        assertEquals("abc", ((IGGPrimaryAppConfigBackup) down[1]).appConf.getAppRatingStatus());
        assertEquals("kindly", kungfu.getAgreementSigning().getInformType());

        // Game id 3003 was never fetched, so there is neither a config nor a backup, and both
        // slots come back null.
        Kungfu never = new Kungfu();
        never.changeGameId("3003");
        Object[] none = init(never, "test");
        // The property is cleared before the assertion, so a failure cannot leave it set for later
        // tests.
        System.clearProperty("syvitia.sdk.gateway");
        assertTrue(none[0] == null && none[1] == null);

        kungfu.destroy();
        assertNull(EventHub.Companion.sharedInstance().getGameClient());
    }
}
