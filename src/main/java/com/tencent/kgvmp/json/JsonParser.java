/*
 * Checks a cloud reply and builds a new GlobalConfig.Config from the defaults, publishing it only
 * if every step succeeds; any failure returns an error code and leaves the current config in
 * place. A successful parse replaces the whole config, so keys absent from this reply fall back to
 * the defaults even if an earlier reply set them. ReportChannel.applyCloudChannel runs only after
 * that swap.
 */
package com.tencent.kgvmp.json;

import com.tencent.kgvmp.report.ReportChannel;
import com.tencent.kgvmp.report.ResultCode;
import com.tencent.kgvmp.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cloud config {"ret":0,"config":{...}} into GlobalConfig, then lets its report channel
 * take effect. Keys are the names of GlobalConfig.Config's fields; a missing key keeps the default.
 */
public class JsonParser {

    public ResultCode parse(String data) {
        GlobalConfig.Config config = new GlobalConfig.Config();
        try {
            JSONObject root = new JSONObject(data);
            // A missing ret counts as -1, so it is refused like any nonzero value.
            if (root.optInt("ret", -1) != 0) {
                Logger2.log("TGPA", "cloud config refused: " + root.optInt("ret", -1));
                return ResultCode.SERVER_ERROR;
            }
            JSONObject json = root.optJSONObject("config");
            // A reply without "config" still succeeds and resets every field to its default.
            if (json == null) {
                json = new JSONObject();
            }
            JSONObject cpu = json.optJSONObject("cpuTopologyConfig");
            if (cpu != null) {
                config.cpuTopologyConfig = new GlobalConfig.CpuTopologyConfig();
                // All three keys are required; one missing or mistyped throws and rejects the
                // whole reply, not just this section.
                config.cpuTopologyConfig.coreCount = cpu.getInt("coreCount");
                config.cpuTopologyConfig.lightCores = ints(cpu.getJSONArray("lightCores"));
                config.cpuTopologyConfig.threadCores = ints(cpu.getJSONArray("threadCores"));
            }
            JSONObject version = json.optJSONObject("versionPropertyConfig");
            if (version != null) {
                config.versionPropertyConfig = new VersionPropertyConfig();
                // Both version fields are optional and default to null.
                config.versionPropertyConfig.releaseVersion = version.optString("releaseVersion", null);
                config.versionPropertyConfig.displayId = version.optString("displayId", null);
            }
            // The current default is passed as the fallback, so an absent key keeps 5000; the
            // booleans below work the same way.
            config.threadObserverPeriod = json.optLong("threadObserverPeriod", config.threadObserverPeriod);
            config.cloudReportComponentName = json.optString("cloudReportComponentName", null);
            config.dynamicSetting = json.optString("dynamicSetting", null);
            config.hapticEnabled = json.optBoolean("hapticEnabled", config.hapticEnabled);
            config.gdpToolEnabled = json.optBoolean("gdpToolEnabled", config.gdpToolEnabled);
            config.uidEnabled = json.optBoolean("uidEnabled", config.uidEnabled);
            config.xidEnabled = json.optBoolean("xidEnabled", config.xidEnabled);
            config.debugEnabled = json.optBoolean("debugEnabled", config.debugEnabled);
            config.collectEnabled = json.optBoolean("collectEnabled", config.collectEnabled);
            config.fpsReportEnabled = json.optBoolean("fpsReportEnabled", config.fpsReportEnabled);
            config.reportEnabled = json.optBoolean("reportEnabled", config.reportEnabled);
            config.notifyEnabled = json.optBoolean("notifyEnabled", config.notifyEnabled);
        } catch (JSONException e) {
            Logger2.logException("cloud config is not valid.", e);
            return ResultCode.JSON_PARSE_ERROR;
        }
        // Published only here, after every read succeeded, so readers never see a partly filled
        // config.
        GlobalConfig.getInstance().config = config;
        ReportChannel.applyCloudChannel();
        return ResultCode.VMP_SUCCESS;
    }

    /**
     * Copies in order, e.g. [4,5,6,7] gives {4,5,6,7}; an element that cannot be read as an int
     * throws, failing the parse.
     */
    private static int[] ints(JSONArray array) throws JSONException {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }
}
