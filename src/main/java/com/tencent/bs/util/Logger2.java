/*
 * Every public method maps to one android.util.Log priority and funnels into print. The short and
 * long names (d, debug and log; i and info; w and warn; e and error) log at the same level. Only
 * error with a Throwable attaches a stack trace.
 */
package com.tencent.bs.util;

import android.util.Log;

/** The SDK's log: android.util.Log under the caller's tag; never throws. */
public class Logger2 {
    private static void print(int level, String tag, String msg, Throwable t) {
        // Catching Throwable means no failure inside Log can propagate to the caller of any
        // logging method.
        try {
            // Without a throwable, String.valueOf turns a null message into "null". With one, the
            // stack trace text follows the message after a newline.
            Log.println(level, tag, t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t));
        } catch (Throwable ignored) {
        }
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }
}
