/*
 * Builds per-key report histories for one index. Each appendReport call writes the current
 * timestamp, fps values and match, temperature and setting state into the shared static
 * FeatureFlags.values map. It then appends every entry of that map to a "|"-joined string kept in
 * fields. reportCount records how many calls were made and sets how much padding a newly seen key
 * gets, so position n in each history belongs to report n.
 */
package com.tencent.kgvmp.report;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.config.VendorKey;
import com.tencent.kgvmp.util.ReportSender;

import java.util.HashMap;
import java.util.Map;

class ReportAggregator {
    public int reportCount = 0;
    public int index;
    public HashMap<String, String> fields;

    public ReportAggregator(int index) {
        this.index = index;
        this.fields = new HashMap<>();
    }

    public int getReportCount() {
        return reportCount;
    }

    public void appendReport(String fps, String fpsavg) {
        // Counted before the loop below, so reportCount - 1 equals the number of earlier reports.
        reportCount += 1;
        FeatureFlags.values.put(VendorKey.TIME_RELATIVE.getKey(), ReportSender.getTime());
        FeatureFlags.values.put(String.valueOf(MessageScene.FPS.getValue()), fps);
        FeatureFlags.values.put(VendorKey.FPS_AVG.getKey(), fpsavg);
        FeatureFlags.values.put(VendorKey.MATCH_MARK.getKey(), String.valueOf(FeatureFlags.getMatchMark()));
        FeatureFlags.values.put(VendorKey.SDK_SCENEID_SUPPORT.getKey(), String.valueOf(FeatureFlags.getSdkSceneIdSupport(FeatureFlags.getSceneId())));

        String matchState = FeatureFlags.getMatchState();
        String tempLevel = FeatureFlags.getTempLevel();
        String dynamicSetting = FeatureFlags.getDynamicSetting();
        // When a getter returns null, its key is left untouched in the shared map rather than set
        // to null.
        if (matchState != null) {
            FeatureFlags.values.put(VendorKey.MATCH_STATE.getKey(), matchState);
        }
        if (tempLevel != null) {
            FeatureFlags.values.put(VendorKey.TEMP_LEVEL.getKey(), tempLevel);
        }
        if (dynamicSetting != null) {
            FeatureFlags.values.put(VendorKey.DYNAMIC_SETTING.getKey(), dynamicSetting);
        }

        // Append each value to its "|"-separated history, padding keys that were missing in earlier reports
        for (Map.Entry<String, String> entry : FeatureFlags.values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();


            StringBuilder builder = new StringBuilder();
            String oldValue = fields.get(key);
            // A key first seen on the third report gets two separators, giving "||v", so its value
            // lines up with slot three.
            if (oldValue == null) {
                for (int i = 0; i < reportCount - 1; i++) {
                    builder.append("|");
                }
            } else {
                builder.append(oldValue);
                builder.append("|");
            }
            fields.put(key, builder.append(value).toString());
            FeatureFlags.markReported(key);
        }
    }
}
