package com.tencent.kgvmp.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through the platform's hidden android.os.SystemProperties.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    /** "" when the property is unset or unreadable. */
    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        if (key == null) {
            return def;
        }
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Throwable e) {
            Logger2.debug("read system property failed: " + key);
            return def;
        }
    }
}
