/*
 * Static helpers for push bookkeeping: getAPPState reports whether the app is in the foreground,
 * and onMessage records a shown message as an internal sdk.push.message event.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;
import com.syvitia.sdk.eventcollection.internal.IGGInternalEventCollection;
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent;
import com.syvitia.util.LogUtils;
import com.syvitia.util.backgroundcheck.SDKMultiDexApplication;

import org.json.JSONObject;

/**
 * 推送消息标记：应用前后台状态，以及消息到达的记录。
 */
public class IGGMessageMarker {

    private static final String TAG = "IGGMessageMarker";

    public static final String STATE_FOREGROUND = "foreground";
    public static final String STATE_BACKGROUND = "background";
    public static final String EVENT_PUSH_MESSAGE = "sdk.push.message";

    /**
     * "foreground" while an activity of the app is started, else "background".
     */
    public static String getAPPState(Context context) {
        // Decided from SDKMultiDexApplication's foreground flag; the context argument plays no
        // part.
        return SDKMultiDexApplication.isForeground() ? STATE_FOREGROUND : STATE_BACKGROUND;
    }

    /**
     * Records that a message was shown: an internal event with the intent's messageId and messageState.
     */
    public static void onMessage(Intent intent) {
        try {
            JSONObject value = new JSONObject();
            // A missing extra yields null, and org.json's put with a null value leaves that key
            // out of the event.
            value.put("message_id", intent.getStringExtra("messageId"));
            value.put("state", intent.getStringExtra("messageState"));
            // Sent with no escalation and basic importance through the collector's pushWithPlanB
            // path.
            IGGInternalEventCollection.Companion.sharedInstance().pushWithPlanB(new IGGInternalEvent(EVENT_PUSH_MESSAGE, value),
                    IGGEventEscalation.NONE, IGGEventImportance.BASIC);
        } catch (Exception e) {
            // Any failure while building or pushing the event is only logged, so the caller never
            // sees it.
            LogUtils.e(TAG, "", e);
        }
    }
}
