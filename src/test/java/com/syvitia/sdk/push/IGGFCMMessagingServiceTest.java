/*
 * Drives the game's FCM service subclass with Robolectric-built instances, feeding it message
 * intents and new-token intents. It then checks what reaches the notification manager, the
 * application's broadcasts and the game server. Each deliver builds a fresh service, so anything
 * remembered between deliveries lives outside the instance. The message test expects a message to
 * be both broadcast and notified until custom handling is switched on, and only broadcast after
 * that. The token test expects a repeated token to be registered once, then again once a logged-in
 * session changes the iggid.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.syvitia.android.dragonbrawlers.R;
import com.syvitia.android.dragonbrawlers.utilsPush.DBFCMMessagingService;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import gameserver.GameServer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class IGGFCMMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void deliver(Intent intent) {
        // create runs onCreate, and startCommand(0, 1) passes the intent in with no flags and
        // start id 1.
        Robolectric.buildService(DBFCMMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String text) {
        // Carries the text under "msg" and the "m_qid" extra.
        return new Intent().putExtra("msg", text).putExtra("m_qid", "q1");
    }

    private static Intent token(String token) {
        // The new-token action with the token carried as an extra.
        return new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
    }

    @Test
    public void aMessageIsBroadcastAndNotifiedUnlessCustomHandled() {
        deliver(message("Dragons await"));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Title and text are joined into one string, so one assert checks that the title is the
        // app name and the text is the message.
        assertEquals(app.getString(R.string.app_name) + ": Dragons await", n.extras.getString(Notification.EXTRA_TITLE)
                + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.mark, n.getSmallIcon().getResId());

        IGGSDKFundamental.sharedInstance().setPushMessageCustomHandle(app, true);
        deliver(message("Mine"));
        // Index 1, because the broadcast from the first delivery sits at index 0; custom handling
        // still broadcasts the message.
        assertEquals("Mine", shadowOf(app).getBroadcastIntents().get(1).getStringExtra("msg"));
        // Still one notification: with custom handling on, the second message adds none.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void aNewTokenRegistersOnceUntilTheSwitcherAllowsAgain() throws Exception {
        GameServer server = GameServer.start();
        List<String> registered = new CopyOnWriteArrayList<>();
        server.route("game/push/register", r -> {
            // Records the token and iggid; with no session the iggid arrives empty, giving "m1/".
            registered.add(r.params.get("token") + "/" + r.params.get("iggid"));
            return GameServer.ok(new JSONObject());
        });
        try {
            IGGSDKFundamental.sharedInstance().setApplication(app);
            IGGSDKFundamental.sharedInstance().setGameId("1001");
            // With no session, the first registration carries an empty iggid.
            IGGSession.currentSession = null;
            deliver(token("m1"));
            // An identical second token is expected to be throttled, because the final list holds
            // only two entries.
            deliver(token("m1"));
            // A new current session changes the iggid, so the same token is registered again.
            new IGGSession("42", "ak42").makeCurrent();
            deliver(token("m1"));
            // Registration happens off the main thread, so the test waits until the server has
            // seen both calls.
            Idle.until(() -> registered.size() == 2);
            assertEquals(Arrays.asList("m1/", "m1/42"), registered);
        } finally {
            server.stop();
        }
    }
}
