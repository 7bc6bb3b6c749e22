package com.tencent.kgvmp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    /** False without a context. */
    public static boolean hasPermission(String permission) {
        Context context = AppContext.getContext();
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
