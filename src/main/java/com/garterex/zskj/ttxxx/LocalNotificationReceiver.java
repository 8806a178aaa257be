/*
 * Runs when an alarm from NotificationUtils fires. It reads the id and body from the intent, drops
 * the id from the pending set in preferences, and posts a notification titled with the app's
 * label. The id is both the notification id and the request code of the tap intent, so each alarm
 * gets its own notification and tap intent.
 */
package com.garterex.zskj.ttxxx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarm set by NotificationUtils.addLocalNotification and shows its notification.
 * A tap on it opens the game screen.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which is then used as both ids.
        int id = intent.getIntExtra(NotificationUtils.EXTRA_ID, 0);
        String body = intent.getStringExtra(NotificationUtils.EXTRA_BODY);
        // Done first, so cancelAllNotifications no longer looks for an alarm that has already
        // fired.
        NotificationUtils.removePendingId(context, id);

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());

        Intent open = new Intent(context, AppActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // Channels are needed from API 26 on. Calling this again for an existing id keeps that
        // channel and only updates its name.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(appName)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }

}
