/*
 * Process-wide holder of the active Config: readers go through getInstance().config, and
 * JsonParser publishes a fully built replacement in one volatile write.
 */
package com.tencent.kgvmp.json;

/**
 * The bridge's settings: defaults until the cloud config (JsonParser) replaces them.
 */
public final class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    /**
     * Volatile and swapped whole, never edited in place by the parser, so read it once into a
     * local when several fields must agree.
     */
    public volatile Config config = new Config();

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public static class Config {
        /** Cores for light threads and game threads, or null when the cloud sent none. */
        public CpuTopologyConfig cpuTopologyConfig = null;
        /**
         * JsonParser keeps 5000 when the cloud omits this key.
         */
        public long threadObserverPeriod = 5000;
        public VersionPropertyConfig versionPropertyConfig = null;
        /** "tdm", "beacon", "gcloudtdm" or null for the local choice. */
        public String cloudReportComponentName = null;
        public String dynamicSetting = null;
        public boolean hapticEnabled = true;
        public boolean gdpToolEnabled = false;
        public boolean uidEnabled = true;
        public boolean xidEnabled = true;
        public boolean debugEnabled = false;
        public boolean collectEnabled = true;
        public boolean fpsReportEnabled = true;
        public boolean reportEnabled = true;
        public boolean notifyEnabled = true;
    }

    /**
     * Filled only when the cloud sends all three keys; GdpManager records placements only while
     * one exists.
     */
    public static class CpuTopologyConfig {
        public int coreCount;
        public int[] lightCores;
        public int[] threadCores;
    }
}
