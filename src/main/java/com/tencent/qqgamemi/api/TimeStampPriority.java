package com.tencent.qqgamemi.api;

/**
 * Priority of a clip time stamp, carried as an int code.
 */
public enum TimeStampPriority {
    None(0);

    public final int code;

    TimeStampPriority(int code) {
        this.code = code;
    }

    public static TimeStampPriority createFromCode(int code) {
        for (TimeStampPriority p : values()) {
            if (p.code == code) {
                return p;
            }
        }
        return None;
    }
}
