/*
 * Drives IGGAppRating directly, without a login, through a hand-written compat proxy whose game id
 * is read from the field gameId. review() returns the standard rating object or an error,
 * feedback() sends a rating and waits for its result, and underlying() reads the code of the
 * wrapped error. The single test first runs against a live GameServer. It then runs again after
 * the server is stopped, with the gateway property pointing at the old root, so network failures
 * show up as underlying code 3000.
 */
package com.syvitia.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.syvitia.sdk.bean.IGGAppRatingMode;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.error.IGGException;
import gameserver.GameServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class IGGAppRatingTest {
    /**
     * The proxy reads this field on each call, so changing it between review() calls changes the
     * game id the SDK sends.
     */
    private String gameId = "1001";
    private IGGException result;

    private Object review() {
        // Built with a Standard status, so success arrives through onStarndardModeEnabled. The
        // disabled and minimized callbacks leave out[0] null.
        IGGAppRating rating = new IGGAppRating(new IGGAppRatingStatus(IGGAppRatingMode.Standard));
        rating.setCompatProxy(new IGGAppRatingCompatProxy() {
            public String getIGGId() { return "42"; }
            public String getAccessKey() { return null; }
            public String getGameId() { return gameId; }
        });
        // A one-element array lets the anonymous listener store the callback value.
        Object[] out = new Object[1];
        rating.requestReview(new IGGAppRating.IGGRequestReviewListener() {
            public void onDisabled(IGGAppRatingStatus status) { }
            public void onStarndardModeEnabled(IGGStarndardAppRating r) { out[0] = r; }
            public void onMinimizedModeEnabled(IGGMinimizedAppRating r) { }
            public void onError(IGGException e) { out[0] = e; }
        });
        Idle.until(() -> out[0] != null);
        return out[0];
    }

    private IGGException feedback(IGGStarndardAppRating rating, int score) {
        // Cleared before each call so the wait only sees this call's answer.
        result = null;
        rating.feedback(new IGGAppRatingFeedback(score, "3", "Too hard"), e -> result = e);
        Idle.until(() -> result != null);
        return result;
    }

    private static String underlying(Object e) {
        return ((IGGException) e).getUnderlyingException().getCode();
    }

    @Test
    public void storeLookupAndFeedback() throws Exception {
        GameServer server = GameServer.start();
        String root = server.root();
        IGGStarndardAppRating rating;
        try {
            rating = (IGGStarndardAppRating) review();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            rating.like(activity, e -> result = e);
            assertTrue(result.isNone());
            assertEquals(root + "/apprating/page?game_id=1001", shadowOf(activity).getNextStartedActivity().getDataString());

            // Score 4 succeeds, and the server's first logged feedback request carries iggid 42
            // from the proxy together with that star.
            assertTrue(feedback(rating, 4).isNone());
            GameServer.Request sent = ((List<GameServer.Request>) server.state.get("apprating/feedback")).get(0);
            assertEquals("42 4", sent.params.get("iggid") + " " + sent.params.get("star"));
            // Score 9 is refused with 310201 wrapping code 102, whereas 4 was accepted.
            assertEquals("310201", feedback(rating, 9).getCode());
            assertEquals("102", underlying(result));

            // An empty game id makes the request fail with 310101 wrapping 100. Each review()
            // builds a new IGGAppRating, so both calls send a fresh request.
            gameId = "";
            assertEquals("310101", ((IGGException) review()).getCode());
            assertEquals("100", underlying(review()));
        } finally {
            server.stop();
        }
        // With the server stopped, its old root refuses connections, so feedback on the rating
        // kept from earlier and a new review both fail with underlying 3000. The property is then
        // cleared.
        System.setProperty("syvitia.sdk.gateway", root);
        gameId = "1001";
        assertEquals("3000", underlying(feedback(rating, 4)));
        assertEquals("3000", underlying(review()));
        System.clearProperty("syvitia.sdk.gateway");
    }
}
