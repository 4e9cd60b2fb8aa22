/*
 * Wraps one push payload (text, crm info, message ID, display value) and delivers it in two ways.
 * notify always sends a broadcast to the in-app message center, then shows a system notification
 * only when crm info is empty, the text is non-empty and custom handling is off. The builder
 * depends on API level: a fixed channel "1" on API 26 and above, Notification.Builder on 20 to 25,
 * and a reflective legacy call at 19 and below. Tapping the notification opens the app's launcher
 * activity with the message ID and app state. The two create methods rebuild instances from a
 * Bundle or JSON.
 */
package com.syvitia.android.dragonbrawlers.utilsPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.push.IGGMessageMarker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class IGGPushMessage {

    private static final String TAG = "IGGPushMessage";

    /**
     * Set by notify before any notification is built; the builders decode it as a drawable
     * resource.
     */
    private int largeIcon;
    private String msg;
    private String crmInfo;
    private String messageId;
    private String display;

    public IGGPushMessage(String msg, String crm, String qid, String display) {
        this.msg = msg;
        this.crmInfo = crm;
        this.messageId = qid;
        this.display = display;
    }

    //发送消息至通知中心
    public void sendToMessageCenter(Context context){
        Intent intent = new Intent(); //创建Intent对象
        // Only receivers registered for this exact action string get the broadcast. The Bundle
        // keys written by getBundle are the ones create(Bundle) reads back.
        intent.setAction("action.IGGNotification_message_rceiver");
        intent.putExtras(getBundle(context));
        context.sendBroadcast(intent);
    }

    /**
     *
     * @param context
     * @param isCustomHandler: false: 插件内部默认处理。用户点击通知栏的通知时，会默认打开app; true,继承自IGGFCMMessagingService 重写当前类后。让用户自定义处理方法
     * @param smallIcon
     * @param notificationTitle
     */
    public void notify(Context context, boolean isCustomHandler, int smallIcon, String notificationTitle, int largeIcon) {
        // The large icon must be stored before showNotificationIfNeed decodes it. The broadcast
        // goes out first, whether or not a notification follows.
        this.largeIcon = largeIcon;
        sendToMessageCenter(context);
        showNotificationIfNeed(context, isCustomHandler, smallIcon, notificationTitle);
    }


    /**
     * 如果需要,显示通知
     *
     * @param smallIcon
     * @param notificationTitle
     */
    private void showNotificationIfNeed(Context context, boolean isCustomHandler, int smallIcon, String notificationTitle) {
        //当crm为空并且msg中的情况下才触发通知的显示
        if (isShowNotification(isCustomHandler)) {
            showNotification(context, smallIcon, notificationTitle);
        }
    }

    /**
     * 是否显示通知
     *
     * @return
     */
    private boolean isShowNotification(boolean isCustomHandler) {
        //当crm为空并且msg中的情况下才触发通知的显示
        boolean ret = !TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustomHandler == true;
        // The OR above is the "skip" condition, so it is inverted here. For example, crm "", msg
        // "hi" and custom false give false, then true, and the notification is shown. Crm "x"
        // gives true, then false, and only the warning is logged.
        if (!ret) {
            ret = true;
        } else {
            ret = false;
            Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom" );
        }
        return ret;
    }

    private int randomIntValue() {
        Random ran = new Random();
        // Values run from 0 to 49999 and serve as both request codes and notification IDs. Each
        // notification therefore gets a fresh ID and does not replace earlier ones unless two
        // draws collide.
        int value = ran.nextInt(50000);
        Log.i(TAG, "randomIntValue:" + value);
        return value;
    }

    /**
     * 显示通知
     *
     * @param smallIcon
     * @param notificationTitle
     */
    private void showNotification(Context context, int smallIcon, String notificationTitle) {
        Class<?> launcherActivity = getLaunchActivity(context);
        if (launcherActivity == null) {
            // The broadcast has already been sent at this point, so the message center still
            // receives the message without a notification.
            return;
        }
        Intent intent = new Intent(context, launcherActivity);

        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("messageState", IGGMessageMarker.getAPPState(context));

        intent.putExtras(bundle);
        // If the launcher activity is already on top, it receives the Intent via onNewIntent
        // instead of starting a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //设置启动模式

        //随机数具体多少的概念不大
        PendingIntent contentIntent = PendingIntent.getActivity(context, randomIntValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        IGGMessageMarker.onMessage(intent);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            this.notifyCompactForApi25(context, smallIcon, notificationTitle, contentIntent);
        } else {
            Notification notification;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                notification = this.getNotificationCompactForApi19(context, smallIcon, notificationTitle, contentIntent);
            } else {
                notification = this.getNotification(context, smallIcon, notificationTitle, contentIntent);
            }
            // Auto-cancel removes the notification when it is tapped. Assigning defaults replaces
            // any earlier defaults, leaving only the default lights.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A second random draw, so this notification ID is independent of the request code
            // above.
            nm.notify(randomIntValue(), notification);
        }
    }

    @SuppressWarnings("deprecation")
    private Notification getNotification(Context context, int smallIcon, String notificationTitle, PendingIntent contentIntent) {
        Notification notification = new Notification();
        notification.icon = smallIcon;

        try {
            // setLatestEventInfo is looked up by reflection, so the code compiles against SDKs
            // that lack it. Any failure is logged, and the notification is returned with only its
            // icon set.
            Method method = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            method.invoke(notification, context, notificationTitle, msg, contentIntent);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "Method not found", e);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Method not found", e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Method not found", e);
        } catch (InvocationTargetException e) {
            Log.w(TAG, "Method not found", e);
        }
        return notification;
    }


    //api19, 并且没有使用suport库的情况
    private Notification getNotificationCompactForApi19(Context context, int smallIcon, String notificationTitle, PendingIntent contentIntent) {

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), largeIcon);

        // No auto-cancel is set here; the caller adds FLAG_AUTO_CANCEL afterwards.
        return new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notificationTitle)
                .setContentText(msg)
                .setSmallIcon(smallIcon)
                .setLargeIcon(icon)
                .setContentIntent(contentIntent)
                .build();
    }

    private void notifyCompactForApi25(Context context, int smallIcon, String notificationTitle, PendingIntent contentIntent) {

        String id = "1";          //富有个性的ID
        String name = "Channel1";       //渠道名

        int importance = NotificationManager.IMPORTANCE_DEFAULT; //设置重要性
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every push shares channel ID "1". Its lights and badge settings take effect when the
        // channel is first created; later calls do not change them.
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        manager.createNotificationChannel(channel);


        Notification.Builder builder = new Notification.Builder(context, id);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), largeIcon);

        // The badge number is the count of active notifications plus one; for example, with 2
        // already showing it is 3.
        builder.setSmallIcon(smallIcon)
                .setLargeIcon(icon)
                .setContentIntent(contentIntent)
                .setContentTitle(notificationTitle)
                .setAutoCancel(true)
                .setContentText(msg)
                .setNumber(manager.getActiveNotifications().length + 1);


        //随机数具体多少的概念不大
        manager.notify(randomIntValue(), builder.build());
    }

    /**
     * 获取bundle对象,用于传递信息
     *
     * @param context
     * @return
     */
    private Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
        return bundle;
    }

    /**
     * 获取应用的主界面
     *
     * @param context
     * @return
     */
    public Class<?> getLaunchActivity(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        ComponentName componentName = intent.getComponent();
        // The package's launcher Intent is resolved to a component, and its class name is loaded
        // below.
        String launcherActivity = componentName.getClassName();

        Class<?> cls;
        try {
            // If the class cannot be loaded, the error is logged and null is returned, which stops
            // showNotification.
            cls = Class.forName(launcherActivity);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            cls = null;
        }
        return cls;
    }

    /**
     * 根据传入的bundle对象来构建IGGPushMessage
     *
     * @param bundle
     * @return
     */
    public static IGGPushMessage create(Bundle bundle) {
        // A null bundle yields null. Missing keys leave the matching fields null.
        if (bundle == null) {
            return null;
        }
        String msg = bundle.getString("msg");
        String crmInfo = bundle.getString("m_crm");
        String qid = bundle.getString("m_qid");
        String display = bundle.getString("m_display");
        Log.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + qid + ",display:" + display);

        return new IGGPushMessage(msg, crmInfo, qid, display);
    }

    /**
     * 根据传入的JSON对象来构建IGGPushMessage
     *
     * @param jsonObject
     * @return
     */
    public static IGGPushMessage create(JSONObject jsonObject) {
        try {
            // msg and m_qid are required: getString throws if either is missing, and the catch
            // below returns null. m_crm and m_display are optional and become "" when absent or
            // JSON null. For example, {"msg":"hi","m_qid":"7"} gives crm "" and display "".
            String msg = jsonObject.getString("msg");
            String qid = jsonObject.getString("m_qid");
            String crmInfo = "";
            if (!jsonObject.isNull("m_crm")) {
                crmInfo = jsonObject.getString("m_crm");
            }

            String display = "";
            if (!jsonObject.isNull("m_display")) {
                display = jsonObject.getString("m_display");
            }

            Log.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + qid + ",display:" + display);

            return new IGGPushMessage(msg, crmInfo, qid, display);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    public String getMsg() {
        return msg;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getDisplay() {
        return display;
    }
}
