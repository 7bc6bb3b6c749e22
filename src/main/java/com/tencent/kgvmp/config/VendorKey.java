/*
 * Names of outgoing values, each paired with the exact case-sensitive key written into messages,
 * callbacks and reports; use getKey rather than name(), which differs, e.g. FPS_AVG against
 * "FpsAvg".
 */
package com.tencent.kgvmp.config;

/**
 * Keys of the values sent to vendors, to the game's callback and in reports.
 */
public enum VendorKey {
    TIME_RELATIVE("TimeRelative"),
    FPS_AVG("FpsAvg"),
    MATCH_MARK("MatchMark"),
    SDK_SCENEID_SUPPORT("SdkSceneIdSupport"),
    MATCH_STATE("MatchState"),
    TEMP_LEVEL("TempLevel"),
    DYNAMIC_SETTING("DynamicSetting"),
    FREQUENCY_SIGNAL("FrequencySignal"),
    FREQUENCY_LEVEL("FrequencyLevel");

    private final String key;

    VendorKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
