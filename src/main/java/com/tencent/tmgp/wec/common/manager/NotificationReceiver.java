/*
 * Shows one notification from the broadcast's "title" and "content" extras. It copies the code and
 * data extras into the service intent that runs when the notification is clicked.
 */
package com.tencent.tmgp.wec.common.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.tmgp.wec.notifies.LocalNotificationIntentService;

/**
 * Target of the local-notification alarm (request code 1): shows the notification; a click goes
 * to LocalNotificationIntentService with the notification code and action data.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static final String CODE_KEY = "com.tencent.tmgp.wec.notificationCodeKey";
    static final String DATA_KEY = "com.tencent.tmgp.wec.actionDataKey";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent click = new Intent(context, LocalNotificationIntentService.class);
        click.putExtra(CODE_KEY, intent.getStringExtra(CODE_KEY));
        click.putExtra(DATA_KEY, intent.getByteArrayExtra(DATA_KEY));
        // Request code 1 with FLAG_UPDATE_CURRENT means a later broadcast replaces the extras of
        // the pending intent already in use. Android 12 and later require a mutability flag.
        PendingIntent pi = PendingIntent.getService(context, 1, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android 8 on. Creating the existing "local" channel again
            // does not change its importance.
            nm.createNotificationChannel(new NotificationChannel("local", "local", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, "local");
        } else {
            b = new Notification.Builder(context);
        }
        // With notification id 1, each new notification replaces the one already shown. The small
        // icon falls back to a system icon when the app's icon is 0.
        nm.notify(1, b.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("content"))
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentIntent(pi).setAutoCancel(true).build());
    }
}
