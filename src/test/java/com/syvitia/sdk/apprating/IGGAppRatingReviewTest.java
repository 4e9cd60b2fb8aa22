/*
 * Drives the app-rating flow of a logged-in Kungfu against a local GameServer. The login key
 * decides the mode: "review" is disabled, "live" is standard and "test" is minimized. review()
 * returns whatever the first callback delivers, which can be a status, a rating object or an
 * error. Callbacks append to the shared list got, and the helpers remove entries from its front.
 * Results must therefore be read in the order they arrived, and any result left unread must be
 * cleared before the next one is checked.
 */
package com.syvitia.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.bean.IGGAppRatingMode;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.error.IGGException;
import gameserver.GameServer;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import testing.Idle;
import testing.LoggedIn;

@RunWith(RobolectricTestRunner.class)
public class IGGAppRatingReviewTest {
    private GameServer server;
    private Activity activity;
    /**
     * Holds callback results in arrival order, and each reader removes index 0.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The dynamic proxy answers every listener method with the same handler, so whichever callback
     * fires, its first argument lands in got. The method then waits for that argument to arrive.
     */
    private Object review(Kungfu kungfu) {
        kungfu.getAppRating().requestReview((IGGAppRating.IGGRequestReviewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGGAppRating.IGGRequestReviewListener.class}, (p, m, a) -> got.add(a[0])));
        Idle.until(() -> !got.isEmpty());
        return got.remove(0);
    }

    /**
     * Expects a result to be queued already; a non-error entry would fail the cast.
     */
    private IGGException result() {
        return (IGGException) got.remove(0);
    }

    /**
     * Idling the main looper after the click lets the button handler and anything it posts run
     * before the assertions.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes the launch, so each call checks the next activity started.
     */
    private String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void disabledAnswersWithoutTheServerAndAStoreFailureIsAnError() {
        // The server is stopped only after both logins, so both review requests run with no
        // server. The "review" login still reports Disable mode, while the "live" one yields an
        // occurred error.
        Kungfu disabled = LoggedIn.kungfu(server, "review");
        Kungfu standard = LoggedIn.kungfu(server, "live");
        server.stop();
        assertEquals(IGGAppRatingMode.Disable, ((IGGAppRatingStatus) review(disabled)).getMode());
        assertTrue(((IGGException) review(standard)).isOccurred());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void standardLikesInTheStoreOrBrowserAndSendsFeedback() {
        IGGStarndardAppRating rating = (IGGStarndardAppRating) review(LoggedIn.kungfu(server, "live"));
        // With no store package installed, like opens the server's rating web page and reports a
        // none result.
        rating.like(activity, got::add);
        assertTrue(result().isNone());
        assertEquals(server.root() + "/apprating/page?game_id=1001", opened());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        rating.like(activity, got::add);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.syvitia.android.dragonbrawlers", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // The second like call also queued a result, and it is dropped here so the feedback result
        // is read next.
        got.clear();
        rating.feedback(new IGGAppRatingFeedback(4, "2", "Nice"), got::add);
        Idle.until(() -> !got.isEmpty());
        assertTrue(result().isNone());
        // The server logs each feedback request's params. The first request carries the star,
        // type_id and content from the feedback, plus iggid 42 from the login.
        Map<String, String> sent = ((List<GameServer.Request>) server.state.get("apprating/feedback")).get(0).params;
        assertEquals("4 2 Nice 42", sent.get("star") + " " + sent.get("type_id") + " " + sent.get("content") + " " + sent.get("iggid"));
        // No wait is needed, because the URL is already in got when the call returns. The
        // signed_key is built from the session's access key.
        rating.getFeedbackWebPageURL(got::add);
        assertEquals("https://report-info.example/score?game_id=1001&signed_key=ak42", got.remove(0));
    }

    @Test
    public void minimizedAsksBeforeOpeningTheStore() {
        // The "test" key yields the minimized mode.
        IGGMinimizedAppRating rating = (IGGMinimizedAppRating) review(LoggedIn.kungfu(server, "test"));
        rating.goRating(activity, got::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the game? Rate it on Google Play.", shadowOf(dialog).getTitle().toString());
        // Declining the dialog reports error 310104 and starts no activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("310104", result().getCode());
        assertNull(shadowOf(activity).getNextStartedActivity());

        rating.goRating(activity, got::add);
        // Accepting reports none and, with no store installed, opens the same web page as like.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(result().isNone());
        assertEquals(server.root() + "/apprating/page?game_id=1001", opened());
    }
}
