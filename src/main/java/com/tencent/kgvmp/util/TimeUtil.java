package com.tencent.kgvmp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {
    public enum TimeFormat {
        PATTERN3("yyyy-MM-dd HH:mm:ss.SSS");

        private final String pattern;

        TimeFormat(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

    private TimeUtil() {
    }

    public static String formatCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
