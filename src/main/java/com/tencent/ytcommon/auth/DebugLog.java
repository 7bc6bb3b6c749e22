/*
 * Debug logging helper that prints String.valueOf(msg) under the tag only while AuthSettings.debug
 * is true.
 */
package com.tencent.ytcommon.auth;

import android.util.Log;

/**
 * Log辅助类
 */
public final class DebugLog {

    public static void d(String tag, Object msg) {
        if (!AuthSettings.debug) {
            return;
        }
        Log.d(tag, String.valueOf(msg));
    }

}
