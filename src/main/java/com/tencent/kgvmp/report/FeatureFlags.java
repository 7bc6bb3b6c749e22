package com.tencent.kgvmp.report;

import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.json.GlobalConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The bridge's switches (from the cloud config) and the game state the reports are built from.
 */
public final class FeatureFlags {
    /**
     * The last scene value a transition was reported for; "-1" while none.
     */
    public static String lastState = GameState.NO_SET.getValue();
    /**
     * The values of the next aggregated report, by key.
     */
    public static Map<String, String> values = new HashMap<>();
    /**
     * Keys that went into an aggregated report.
     */
    public static final Set<String> reported = new HashSet<>();
    public static String sceneId = GameState.NO_SET.getValue();
    /**
     * Counts the matches (entries into PLAYING).
     */
    public static int matchMark = 0;
    /**
     * "1" in a match, "0" out of one, null before the first scene.
     */
    public static String matchState = null;
    public static String openId = "";

    private static long timestamp = 0;
    private static String threadMatchRules = null;
    private static String versionRelease = null;
    private static String displayId = null;

    private FeatureFlags() {
    }

    private static GlobalConfig.Config config() {
        return GlobalConfig.getInstance().config;
    }

    /** Haptics switch. */
    public static boolean isEnabled() {
        return config().hapticEnabled;
    }

    public static boolean isGdpToolEnabled() {
        return config().gdpToolEnabled;
    }

    public static boolean isUidEnabled() {
        return config().uidEnabled;
    }

    public static boolean isXidEnabled() {
        return config().xidEnabled;
    }

    public static boolean isDebugEnabled() {
        return config().debugEnabled;
    }

    public static boolean isCollectEnabled() {
        return config().collectEnabled;
    }

    public static boolean isFpsReportEnabled() {
        return config().fpsReportEnabled;
    }

    public static String getThreadObserverPattern() {
        return threadMatchRules;
    }

    public static void setThreadMatchRules(String rules) {
        threadMatchRules = rules;
    }

    public static String getVersionRelease() {
        return versionRelease;
    }

    public static void setVersionRelease(String value) {
        versionRelease = value;
    }

    public static String getDisplayId() {
        return displayId;
    }

    public static void setDisplayId(String value) {
        displayId = value;
    }

    public static String getOpenId() {
        return openId;
    }

    /** Time in ms of the last state change. */
    public static void setTimestamp(long time) {
        timestamp = time;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static int getMatchMark() {
        return matchMark;
    }

    public static String getSceneId() {
        return sceneId;
    }

    /**
     * 1 when the scene id is one the bridge knows (other than NO_SET), else 0.
     */
    public static int getSdkSceneIdSupport(String id) {
        for (GameState state : GameState.values()) {
            if (state != GameState.NO_SET && state.getValue().equals(id)) {
                return 1;
            }
        }
        return 0;
    }

    public static String getMatchState() {
        return matchState;
    }

    public static String getTempLevel() {
        return ReportConfig.getVendorLevel();
    }

    public static String getDynamicSetting() {
        return config().dynamicSetting;
    }

    public static void markReported(String key) {
        reported.add(key);
    }
}
