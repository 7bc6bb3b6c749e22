package com.tencent.kgvmp.util;

import android.content.Context;

/**
 * The host's context, found through ContextProvider.
 */
public final class AppContext {
    private AppContext() {
    }

    public static Context getContext() {
        return ContextProvider.getContext();
    }

    /** The host's package name, "" without a context. */
    public static String getPackageName() {
        Context context = getContext();
        return context == null ? "" : context.getPackageName();
    }
}
