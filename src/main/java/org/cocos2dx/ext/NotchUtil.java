/*
 * Detects a display notch on devices below API 28, each vendor through its own hook: reflection on
 * vendor utility classes, a system property, a package feature, a secure setting or a framework
 * dimension. Heights are either fixed values or read from the system, and the reflective probes go
 * through call, which turns every failure into null.
 */
package org.cocos2dx.ext;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Notch probes for devices below API 28, through each vendor's published ROM interface. Any
 * probe that fails answers "no notch".
 */
public class NotchUtil {
    private static final String TAG = "NotchUtil";

    /**
     * Looks the public method up by name and exact parameter types and invokes it with a null
     * receiver, so only static methods work; any Throwable is logged at debug level and gives
     * null, which callers compare with Boolean.TRUE so that it reads as false.
     */
    private static Object call(String className, String method, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName(className).getMethod(method, types);
            return m.invoke(null, args);
        } catch (Throwable e) {
            Log.d(TAG, className + "." + method + ": " + e);
            return null;
        }
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 27 dp at density 2.75 is 74.25, plus 0.5 is 74.75, cast to
        // 74.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean HasNotchVivo(Context context) {
        return Boolean.TRUE.equals(call("android.util.FtFeature", "isFeatureSupport", new Class[]{int.class}, 0x20));
    }

    public static int getVivoNotchHeight(Context context) {
        return dp(context, 27);
    }

    public static boolean hasNotchAtHuawei(Context context) {
        return Boolean.TRUE.equals(call("com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", new Class[0]));
    }

    public static int[] getNotchSizeAtHuawei(Context context) {
        Object size = call("com.huawei.android.util.HwNotchSizeUtil", "getNotchSize", new Class[0]);
        // Anything but an int array of at least two entries, including null from a failed call,
        // becomes {0, 0}.
        return size instanceof int[] && ((int[]) size).length > 1 ? (int[]) size : new int[]{0, 0};
    }

    public static boolean isNotchHidden(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 1;
    }

    public static boolean HasNotchOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static int getOppoNotchHeight() {
        return 80;
    }

    public static boolean HasNotchXiaoMi(Context context) {
        return "1".equals(Device.getSystemProp("ro.miui.notch"));
    }

    public static int getXiaoMiNotchHeight(Context context) {
        int id = context.getResources().getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isScreenRound(Context context) {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context.getResources().getConfiguration().isScreenRound();
    }
}
