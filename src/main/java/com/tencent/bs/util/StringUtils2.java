/*
 * Maps null and empty strings to "" and returns any other input unchanged.
 */
package com.tencent.bs.util;

import android.text.TextUtils;

public class StringUtils2 {
    public static String nullToEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }
}
