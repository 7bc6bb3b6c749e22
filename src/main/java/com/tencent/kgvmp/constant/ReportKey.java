/*
 * Report-only keys with their exact key strings; use getKey, not name().
 */
package com.tencent.kgvmp.constant;

/**
 * Keys that only reports carry.
 */
public enum ReportKey {
    VENDOR_LEVEL("VendorLevel");

    private final String key;

    ReportKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
