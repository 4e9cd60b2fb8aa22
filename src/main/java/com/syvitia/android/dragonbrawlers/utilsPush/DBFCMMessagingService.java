/*
 * Receives Firebase push messages through the SDK base service and supplies the handler that turns
 * each message into a notification. The handler wraps the message text and ID in an
 * IGGPushMessage, leaving crm info and display empty. It asks the SDK config whether custom
 * handling is on and passes the app name as title, the mark drawable as small icon and the
 * launcher drawable as large icon. IGGPushMessage then broadcasts the message and decides whether
 * to show it.
 */
package com.syvitia.android.dragonbrawlers.utilsPush;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.android.dragonbrawlers.R;
import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.push.IGGPushMessageHandler;

public class DBFCMMessagingService extends IGGFCMMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new IGGPushMessageHandler(getApplicationContext()) {
            @Override
            protected boolean generateNotification(Context context, String message, String messageId, String extra, Class<?> cls) {
                //收到推送消息
                IGGPushMessage pushMessage = new IGGPushMessage(message, "", messageId, "");
                // When this is true, IGGPushMessage only broadcasts to the message center and
                // shows no system notification.
                boolean isCustomHandler = IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context);
                pushMessage.notify(context, isCustomHandler, notificationIcon(), notificationTitle(), getLargeIcon());
                // Returns true regardless of whether a notification was actually shown.
                return true;
            }

            @Override
            protected String notificationTitle() {
                return DBFCMMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            protected int notificationIcon() {
                return R.drawable.mark;
            }

            // Not an override; generateNotification calls it directly to pick the large icon.
            protected int getLargeIcon() {
                return R.drawable.ic_launcher;
            }
        };
    }
}
