package com.tencent.kgvmp.report;

import com.tencent.kgvmp.json.GlobalConfig;

/**
 * State of the vendor link and the switches for reporting and notifying the game.
 */
public final class ReportConfig {
    private static boolean vendorSdkAvailable = false;
    private static String vendorLevel = null;

    private ReportConfig() {
    }

    public static void setVendorSdkAvailable(boolean available) {
        vendorSdkAvailable = available;
    }

    public static boolean isVendorSdkAvailable() {
        return vendorSdkAvailable;
    }

    public static void setVendorLevel(String level) {
        vendorLevel = level;
    }

    /**
     * The last raw level a vendor sent, or null.
     */
    public static String getVendorLevel() {
        return vendorLevel;
    }

    public static boolean isReportEnabled() {
        return GlobalConfig.getInstance().config.reportEnabled;
    }

    public static boolean isNotifyEnabled() {
        return GlobalConfig.getInstance().config.notifyEnabled;
    }
}
