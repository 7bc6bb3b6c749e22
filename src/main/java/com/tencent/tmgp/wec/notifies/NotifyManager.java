/*
 * Static fields hold the last notification click's code, action data and push click data for later
 * reads. An instance only records push click data and logs it with the package name.
 */
package com.tencent.tmgp.wec.notifies;

import android.content.Context;
import android.util.Log;

/**
 * What the last notification click carried, kept for the game to read when it comes up.
 */
public class NotifyManager {
    public static boolean fromIntent = false;
    public static String notificationCode;
    public static byte[] actionData;
    /** The push click data of the last click. */
    public static String clickData;

    private final Context context;

    public NotifyManager(Context context) {
        this.context = context;
    }

    public void handleClickData(String data) {
        clickData = data;
        Log.d("WeCGame_Ntf", "push click data in " + context.getPackageName() + ": " + data);
    }
}
