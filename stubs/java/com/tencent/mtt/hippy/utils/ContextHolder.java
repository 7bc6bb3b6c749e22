/* Stand-in for the Hippy page renderer's context holder (outside code): set when an engine is made. */
package com.tencent.mtt.hippy.utils;

import android.content.Context;

public final class ContextHolder {
    private static Context sAppContext;

    private ContextHolder() {
    }

    public static void initAppContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
