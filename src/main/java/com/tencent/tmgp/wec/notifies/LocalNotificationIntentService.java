/*
 * Handles notification click intents on the IntentService worker thread. It stores the
 * notification code and action bytes in static NotifyManager fields and passes any
 * wec_push_click_data string to a new NotifyManager. When no foreground process with this
 * package's name is found, it launches the app's launcher activity.
 */
package com.tencent.tmgp.wec.notifies;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class LocalNotificationIntentService extends IntentService {

    public LocalNotificationIntentService() {
        // The name given to IntentService names its worker thread.
        super("com.tencent.tmgp.wec.notifies.LocalNotificationIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if(intent == null)
            return;

        // The static fields are set before anything else so code that reads NotifyManager sees
        // this click, even when the activity only starts further down.
        NotifyManager.fromIntent = true;
        NotifyManager.notificationCode = intent.getStringExtra("com.tencent.tmgp.wec.notificationCodeKey");
        NotifyManager.actionData = intent.getByteArrayExtra("com.tencent.tmgp.wec.actionDataKey");

        final Context context = getApplicationContext();
        boolean isInForeground = isAppInForeground(context);
        if(isInForeground)
          Log.d("WeCGame_Ntf","WeCGame LocalNotificationIntentService::onHandleIntent App is running in foreground");
        else
          Log.d("WeCGame_Ntf","WeCGame LocalNotificationIntentService::onHandleIntent App is running in background");

        if (intent.getExtras() != null &&intent.getExtras().getString("wec_push_click_data") != null) {

            NotifyManager notifyManager = new NotifyManager(context);
            notifyManager.handleClickData(intent.getExtras().getString("wec_push_click_data"));
        }

        if(!isInForeground) {
            Intent startActivity = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            // NEW_TASK is required because the activity is started from a service context, not
            // from an activity.
            startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity.setAction(Intent.ACTION_MAIN);
            startActivity.addCategory(Intent.CATEGORY_LAUNCHER);

            context.startActivity(startActivity);
        }

        Log.d("WeCGame_Ntf","LocalNotificationIntentService::onHandleIntent Intent: " + intent.toString());
    }

    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            // No process list is treated as background, which leads to the launcher activity being
            // started.
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Both conditions must hold; the process name must equal the package name exactly, so
            // processes with a suffixed name do not count.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
