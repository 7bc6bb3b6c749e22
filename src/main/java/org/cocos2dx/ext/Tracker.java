/*
 * Writes caught exceptions to the error log under tag Tracker with their stack trace; the static
 * form also names the context's class, or "no context" when the context is null.
 */
package org.cocos2dx.ext;

import android.content.Context;
import android.util.Log;

/**
 * Reports exceptions caught in the Java helpers to the app log.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    public void reportException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public static void reportException(Context context, Exception e) {
        Log.e(TAG, "exception in " + (context == null ? "no context" : context.getClass().getSimpleName()), e);
    }
}
