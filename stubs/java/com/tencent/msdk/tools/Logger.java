/* Stand-in for the MSDK logger: android.util.Log. */
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
