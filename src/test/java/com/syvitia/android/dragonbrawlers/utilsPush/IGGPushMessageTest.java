/*
 * Checks that push messages build from an Android bundle but not from a JSON object that has only
 * a message, and which kinds of message post a system notification. Robolectric shadows count the
 * notifications and broadcasts on the test application.
 */
package com.syvitia.android.dragonbrawlers.utilsPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Bundle;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IGGPushMessageTest {
    @Test
    public void create() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("msg", "Hi");
        bundle.putString("m_qid", "q1");
        bundle.putString("m_crm", "c");
        IGGPushMessage message = IGGPushMessage.create(bundle);
        assertEquals("Hi q1 c", message.getMsg() + " " + message.getMessageId() + " " + message.getCrmInfo());
        // A JSON object holding only "msg" gives null rather than a message with empty id and CRM
        // fields.
        assertNull(IGGPushMessage.create(new JSONObject("{\"msg\":\"Hi\"}")));
    }

    private static void notify(String msg, String crm, boolean custom) {
        new IGGPushMessage(msg, crm, "q", "").notify(RuntimeEnvironment.getApplication(), custom, android.R.drawable.sym_def_app_icon, "Game", 0);
    }

    @Test
    public void notificationOnlyForPlainMessagesNotCustomHandled() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A CRM payload, an empty message or custom handling each stop the notification but still
        // send a broadcast, which gives 0 notifications and 3 broadcast intents.
        notify("Hi", "crm", false);
        notify("", "", false);
        notify("Hi", "", true);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
        // Only a non-empty message with no CRM payload and custom set to false posts a
        // notification.
        notify("Hi", "", false);
        assertEquals(1, shadowOf(manager).size());
    }
}
