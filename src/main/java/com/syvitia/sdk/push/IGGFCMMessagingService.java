/*
 * Subclassed by the app as its FCM service. Each incoming message's data fields go to the
 * subclass's handler, and each new token is registered at the gateway's push endpoint unless the
 * process-wide IGGSwitcherOfDeviceRegister reports that the same game, IGG id and token were just
 * registered. The switcher is touched only under the class lock, both for the check and for the
 * reset in the HTTP callback, so the two never interleave.
 */
package com.syvitia.sdk.push;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * FCM 推送接收服务：每条消息交给 {@link #getIGGPushMessageHandler()}；新 token 向服务器注册设备。
 */
public abstract class IGGFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "IGGFCMMessagingService";

    /**
     * One per process, so repeated identical tokens within its window are registered once.
     */
    private static IGGSwitcherOfDeviceRegister switcher;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // m_qid is the SDK's message id; a message without one keeps FCM's own id.
        String messageId = data.get("m_qid");
        if (TextUtils.isEmpty(messageId)) {
            messageId = remoteMessage.getMessageId();
        }
        LogUtils.d(TAG, "onMessageReceived messageId:" + messageId);
        // msg, m_crm and m_display come straight from the data map and are null when the message
        // lacks them.
        getIGGPushMessageHandler().handleMessage(data.get("msg"), messageId, data.get("m_crm"), data.get("m_display"));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        String gameId = IGGSDKFundamental.sharedInstance().getGameId();
        // With no session the IGG id is an empty string, so a logged-out device is still
        // registered.
        String iggId = IGGSession.currentSession != null ? IGGSession.currentSession.getIGGId() : "";
        synchronized (IGGFCMMessagingService.class) {
            if (switcher == null) {
                // Created lazily with the application context, and only once per process because
                // the field is static and never cleared.
                switcher = new IGGSwitcherOfDeviceRegister(getApplicationContext());
            }
            if (!switcher.canRegister(gameId, iggId, token)) {
                LogUtils.d(TAG, "device register skipped: same token registered moments ago");
                return;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // A null game id is sent as an empty string rather than dropping the param.
        params.put("game_id", gameId == null ? "" : gameId);
        params.put("iggid", iggId == null ? "" : iggId);
        params.put("platform", "android");
        HTTPRequest request = new HTTPRequest(HTTPRequest.POST, IGGURLHelper.gateway() + "/game/push/register", params);
        HTTPClient.request(request, new HTTPClient.EnvelopeListener() {
            @Override
            public void onFinished(int code, HTTPResponse response, JSONObject envelope) {
                // Without an envelope the HTTP code is the result, otherwise the envelope's
                // error.code; for example {"error":{"code":0}} counts as registered, while a null
                // envelope with code 500 takes the failure path.
                int result = envelope == null ? code : envelope.optJSONObject("error").optInt("code");
                if (result == 0) {
                    LogUtils.i(TAG, "device registered for push");
                } else {
                    // A failed registration must not block the next attempt with the same token.
                    synchronized (IGGFCMMessagingService.class) {
                        // switcher cannot be null here, since it was set before the request was
                        // sent.
                        switcher.registerForciblyNextTime();
                    }
                    LogUtils.w(TAG, "device register failed, code:" + result);
                }
            }
        });
    }

    /**
     * The handler that turns each received message into a notification (or not).
     */
    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();
}
