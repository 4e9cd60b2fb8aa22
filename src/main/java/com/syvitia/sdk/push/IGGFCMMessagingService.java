package com.syvitia.sdk.push;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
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
        IGGPushMessageHandler handler = getIGGPushMessageHandler();
        if (handler == null) {
            LogUtils.w(TAG, "no push message handler, message dropped");
            return;
        }
        handler.handleMessage(data.get("msg"), messageId, data.get("m_crm"), data.get("m_display"));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        String gameId = IGGSDKFundamental.sharedInstance().getGameId();
        String iggId = IGGSession.currentSession != null ? IGGSession.currentSession.getIGGId() : "";
        synchronized (IGGFCMMessagingService.class) {
            if (switcher == null) {
                switcher = new IGGSwitcherOfDeviceRegister(getApplicationContext());
            }
            if (!switcher.canRegister(gameId, iggId, token)) {
                LogUtils.d(TAG, "device register skipped: same token registered moments ago");
                return;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("game_id", gameId == null ? "" : gameId);
        params.put("iggid", iggId == null ? "" : iggId);
        params.put("platform", "android");
        new IGGService().postRequest(IGGURLHelper.gateway() + "/game/push/register", params, new HTTPRequestHeadersDelegate() {
            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept-Language", Locale.getDefault().getLanguage());
                return headers;
            }
        }, new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer code, String result) {
                int businessCode = -1;
                if (!exception.isOccurred()) {
                    try {
                        businessCode = new JSONObject(result).getJSONObject("error").getInt("code");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                }
                if (businessCode == 0) {
                    LogUtils.i(TAG, "device registered for push");
                } else {
                    // A failed registration must not block the next attempt with the same token.
                    synchronized (IGGFCMMessagingService.class) {
                        switcher.registerForciblyNextTime();
                    }
                    LogUtils.w(TAG, "device register failed, code:" + (exception.isOccurred() ? exception.getCode() : String.valueOf(businessCode)));
                }
            }
        });
    }

    /**
     * The handler that turns each received message into a notification (or not).
     */
    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();
}
