/* Stand-in for the push SDK's pending popup: doNotify shows it in the status bar. */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class XGNotifaction {
    private final Context context;
    private final int id;
    private final String title;
    private final String content;

    public XGNotifaction(Context context, int id, String title, String content) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public void doNotify() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("xg", "push", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, "xg");
        } else {
            b = new Notification.Builder(context);
        }
        nm.notify(id, b.setContentTitle(title).setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_chat).build());
    }
}
