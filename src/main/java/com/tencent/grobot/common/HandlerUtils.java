/*
 * Lazily creates one shared Handler bound to the main looper, for posting work to the UI thread.
 */
package com.tencent.grobot.common;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    private static Handler sMainHandler;

    /**
     * synchronized ensures that concurrent first calls still create only one handler.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
