/*
 * Panel log wrapper whose debug output depends on the application's debug flag.
 */
package com.tencent.grobot.common;

import android.util.Log;

import com.tencent.grobot.GRobotApplication;

/**
 * Log wrapper of the assistant panel: debug lines only when the game turned logging on
 * (debugLog 1), errors always.
 */
public class TLog {
    public static void d(String tag, String msg) {
        if (GRobotApplication.getInstance().isDebug()) {
            // String.valueOf keeps a null message from reaching Log as null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
