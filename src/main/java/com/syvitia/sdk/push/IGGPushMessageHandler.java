package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.syvitia.util.LogUtils;

import org.json.JSONObject;

/**
 * 推送消息处理者：由 {@link IGGFCMMessagingService} 为每条消息调用，子类决定通知的生成方式、标题与图标。
 */
public abstract class IGGPushMessageHandler {

    private static final String TAG = "IGGPushMessageHandler";

    private final Context context;

    protected IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * Hands one message to {@link #generateNotification}. extra is a JSON object with the message's
     * "m_crm" and "m_display"; cls is the app's launcher activity (null when there is none).
     *
     * @return what generateNotification answered: whether the message was handled.
     */
    public boolean handleMessage(String message, String messageId, String crm, String display) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("m_crm", crm == null ? "" : crm);
            extra.put("m_display", display == null ? "" : display);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return generateNotification(context, message, messageId, extra.toString(), launchActivity());
    }

    private Class<?> launchActivity() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    protected abstract boolean generateNotification(Context context, String message, String messageId, String extra, Class<?> cls);

    protected abstract String notificationTitle();

    protected abstract int notificationIcon();
}
