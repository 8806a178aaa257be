package com.garterex.zskj.ttxxx;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Local notifications for the Lua side. Each one is an alarm that LocalNotificationReceiver turns
 * into a notification. The request codes of the pending alarms are kept in preferences, so
 * cancelAllNotifications can find them again, also after a restart of the game.
 */
public class NotificationUtils {

    static final String PREFS_NAME = "local_notifications";
    static final String KEY_IDS = "pending_ids";
    static final String KEY_NEXT_ID = "next_id";

    public static final String EXTRA_ID = "notification_id";
    public static final String EXTRA_BODY = "alert_body";

    private static final int REQUEST_POST_NOTIFICATIONS = 20003;

    /**
     * Shows alertBody in a notification fireTime seconds from now.
     */
    public static void addLocalNotification(int fireTime, String alertBody) {
        Context activity = Cocos2dxActivity.getContext();
        Context context = activity.getApplicationContext();
        askPermission(activity);

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int id = sp.getInt(KEY_NEXT_ID, 1);
        Set<String> ids = new HashSet<String>(sp.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(String.valueOf(id));
        sp.edit().putInt(KEY_NEXT_ID, id + 1).putStringSet(KEY_IDS, ids).apply();

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_BODY, alertBody);
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + fireTime * 1000L, pi);
    }

    /**
     * Cancels the alarms still pending and removes the notifications already shown.
     */
    public static void cancelAllNotifications() {
        Context context = Cocos2dxActivity.getContext().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : sp.getStringSet(KEY_IDS, new HashSet<String>())) {
            PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(id),
                    new Intent(context, LocalNotificationReceiver.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pi != null) {
                am.cancel(pi);
                pi.cancel();
            }
        }
        sp.edit().remove(KEY_IDS).apply();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Called by the receiver once the alarm of that id has fired.
     */
    static void removePendingId(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<String>(sp.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.remove(String.valueOf(id));
        sp.edit().putStringSet(KEY_IDS, ids).apply();
    }

    // From Android 13 on, notifications show only once the user has allowed them.
    private static void askPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 33 && context instanceof Activity
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
            ((Activity) context).requestPermissions(permissions, REQUEST_POST_NOTIFICATIONS);
        }
    }

}
