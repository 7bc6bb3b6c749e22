package com.tencent.kgvmp.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * The bridge's log, over android.util.Log; it never throws.
 */
public final class Logger2 {
    private static final String TAG = "TGPA";

    private Logger2() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Logs a reported event with its values. */
    public static void log(String event, HashMap<String, String> map) {
        Log.i(TAG, "report " + event + ": " + map);
    }

    public static void logException(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** With withStack, the caller's stack is logged too. */
    public static void error(String tag, String msg, boolean withStack) {
        if (withStack) {
            Log.e(tag, String.valueOf(msg), new Throwable());
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** A bad format is logged as it stands. */
    public static void debugFormat(String format, Object... args) {
        String msg;
        try {
            msg = String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            msg = format;
        }
        Log.d(TAG, String.valueOf(msg));
    }
}
