/*
 * Stand-in for the push SDK's manager: a push that arrives (onMessage) goes to the app's popup
 * callback when one is set, else it is shown at once.
 */
package com.tencent.android.tpush;

public class XGPushManager {
    private static XGPushNotifactionCallback callback;

    public static void setNotifactionCallback(XGPushNotifactionCallback cb) {
        callback = cb;
    }

    public static void onMessage(XGNotifaction notification) {
        if (callback != null) {
            callback.handleNotify(notification);
        } else {
            notification.doNotify();
        }
    }
}
