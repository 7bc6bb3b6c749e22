/*
 * Reads the display height in pixels from the context's resources.
 */
package com.tencent.grobot.common;

import android.content.Context;

public class ViewUtils {
    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
