/*
 * Holds the application context passed to init in a static field. getPackageName returns null
 * until init has run.
 */
package com.tencent.component;

import android.content.Context;

/**
 * The host app the components run in.
 */
public class ComponentContext {
    private static Context sContext;

    public static void init(Context context) {
        // The application context is stored instead of the given one, so an Activity passed in is
        // not kept alive by this static.
        sContext = context.getApplicationContext();
    }

    public static String getPackageName() {
        return sContext == null ? null : sContext.getPackageName();
    }
}
