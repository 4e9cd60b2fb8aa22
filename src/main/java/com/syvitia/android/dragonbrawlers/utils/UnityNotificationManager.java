/*
 * Schedules local notifications for Unity with AlarmManager and shows them when the alarm fires.
 * CreateNotification packs the title, message and tag into a broadcast Intent aimed at this
 * receiver and sets an alarm. When the alarm fires, onReceive reads those extras back and posts a
 * notification whose ID is the tag. CancelNotification builds a matching PendingIntent (same
 * component and request code) to remove a pending alarm, and CancelAllNotification clears
 * notifications already shown. The static methods all read UnityPlayer.currentActivity, so a Unity
 * activity must be current when they are called.
 */
package com.syvitia.android.dragonbrawlers.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syvitia.android.dragonbrawlers.R;
import com.syvitia.android.dragonbrawlers.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class UnityNotificationManager extends BroadcastReceiver {

    // 创建推送
    public static void CreateNotification(int tag,long delayTime, String title, String content) {
        SDKInterface.getInstance().Log("SetNotification");
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, UnityNotificationManager.class);
        intent.putExtra("title", title);
        intent.putExtra("message", content);
        intent.putExtra("id", tag);

        // delayTime is in milliseconds and is added to wall-clock time, which fits the RTC_WAKEUP
        // alarms below; for example, a delay of 60000 fires about one minute from now.
        long time = System.currentTimeMillis() + delayTime;
        // The tag is the request code, so alarms with the same tag share one PendingIntent and
        // scheduling again replaces the earlier alarm and its title and text.
        PendingIntent pi = PendingIntent.getBroadcast(activity, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

        // On API 23 and above the alarm is exact and may fire in Doze. Older devices use set,
        // which Android may deliver late from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    // 通过推送的Id。码取消相应的推送
    public static void CancelNotification(int tag) {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, UnityNotificationManager.class);
        // Intent matching ignores extras, so an extra-free Intent with the same tag matches the
        // scheduled PendingIntent. If no alarm exists, flags 0 creates a new PendingIntent and
        // cancel has nothing to remove.
        PendingIntent pi = PendingIntent.getBroadcast(activity, tag, intent, 0);
        am.cancel(pi);
    }

    // 取消所有通知
    public static void CancelAllNotification(){
        Activity activity = UnityPlayer.currentActivity;
        NotificationManager manager = (NotificationManager)activity .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes only notifications already on screen; alarms still pending are untouched
        // and will post their notifications later.
        manager.cancelAll();
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        SDKInterface.getInstance().Log("onReceive");
        String channelDescription = "default_channel";
        String channelName = "default_channel";
        NotificationManager manager;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing id extra defaults to 0, so such notifications all share ID 0 and channel "0".
        int id = intent.getIntExtra("id",0);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("message");
        Intent i = new Intent(context, UnityPlayerActivity.class);

        // Tapping opens UnityPlayerActivity. Every notification uses request code 0 here, so they
        // share one content PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID is the tag, so each distinct tag creates its own channel, all named
            // "default_channel". Re-creating an existing channel does not change its importance or
            // vibration, so those settings hold from the first creation.
            String  channelId =String.valueOf(id);
            NotificationChannel channel = new NotificationChannel(channelId,channelName ,NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            long[] pattern = {100, 200, 300, 400, 500, 600};
            channel.setVibrationPattern(pattern);
            channel.enableVibration(true);
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context ,channelId);
            Notification notification = builder
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.mark)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(channelId)
                    .build();

            // Posting with an ID already shown replaces that notification, so one tag keeps one
            // visible entry.
            manager.notify(id, notification);
        } else {
            // Below API 26 there are no channels, so sound and vibration come from the
            // notification defaults instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            Notification notification = builder
                    .setContentTitle(title)
                    .setContentText(content)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.mark)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setWhen(System.currentTimeMillis())
                    .build();

            manager.notify(id, notification);
        }
    }
}
