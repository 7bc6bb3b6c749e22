/*
 * Thin wrapper over android.util.Log with one process-wide minimum level shared by all tags. Each
 * public method maps to a priority and goes through print, which drops messages below the level.
 */
package com.tencent.gcloud.transceivertool.util;

import android.util.Log;

import java.io.File;

/**
 * SDK log over android.util.Log: messages below the level are dropped. The default shows info
 * and above; setLevel(Log.VERBOSE) shows everything.
 */
public class LogUtil {
    /**
     * Log priorities rise from VERBOSE through DEBUG, INFO and WARN to ERROR, so by default d()
     * output is dropped.
     */
    private static int level = Log.INFO;

    public static void setLevel(int _level) {
        level = _level;
    }

    public static boolean checkDebugLogFile(String path) {
        // Only checks that the path exists; it does not read the file.
        return path != null && new File(path).exists();
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        if (priority >= level) {
            // String.valueOf makes a null message print as "null" instead of reaching Log.println
            // as null.
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
