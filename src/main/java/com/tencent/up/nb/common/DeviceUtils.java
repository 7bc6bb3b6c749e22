/*
 * Holds the SDK's version name in a public, writable field that getVerName returns.
 */
package com.tencent.up.nb.common;

public class DeviceUtils {
    /** Version name of this SDK. */
    public static String verName = "1.0.0";

    public static String getVerName() {
        return verName;
    }
}
