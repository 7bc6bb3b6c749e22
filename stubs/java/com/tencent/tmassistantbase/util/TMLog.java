/* Stand-in for the assistant base SDK's TMLog (outside code): android.util.Log, switchable. */
package com.tencent.tmassistantbase.util;

import android.util.Log;

public class TMLog {
    public static boolean isWriteLogToFile = false;
    public static volatile boolean enabled = true;

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.e(tag, msg, t);
        }
    }
}
