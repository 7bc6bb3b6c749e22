package com.tencent.kgvmp.vendor;

/**
 * The vendor whose service the bridge talks to; NONE until one registers.
 */
public enum VendorType {
    NONE,
    HUAWEI,
    KOGHUAWEI,
    OPPO
}
