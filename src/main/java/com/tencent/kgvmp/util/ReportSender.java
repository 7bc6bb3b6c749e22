package com.tencent.kgvmp.util;

import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.report.ReportChannel;
import com.tencent.kgvmp.report.ReportEvent;

import java.util.HashMap;

/**
 * Sends the bridge's data and state changes through the chosen report channel.
 */
public final class ReportSender {
    private static final long START = System.currentTimeMillis();

    private ReportSender() {
    }

    /** Seconds since the bridge was loaded. */
    public static String getTime() {
        return String.valueOf((System.currentTimeMillis() - START) / 1000L);
    }

    public static void send(String type, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("key", key);
        map.put("value", value);
        map.put("time", getTime());
        ReportChannel.reportEvent(ReportEvent.DATA, map);
    }

    public static void send(String type, String key, int value) {
        send(type, key, String.valueOf(value));
    }

    /**
     * A state change, with the ms spent in the last state.
     */
    public static void send(String curState, String lastState) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", lastState);
        map.put("to", curState);
        map.put("duration", String.valueOf(System.currentTimeMillis() - FeatureFlags.getTimestamp()));
        ReportChannel.reportEvent(ReportEvent.TRANSITION, map);
    }
}
