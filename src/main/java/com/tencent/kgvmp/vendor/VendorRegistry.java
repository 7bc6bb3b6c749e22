package com.tencent.kgvmp.vendor;

/**
 * The vendor whose sdk registered last, and its bridge.
 */
public final class VendorRegistry {
    public static VendorType vendor = VendorType.NONE;

    private VendorRegistry() {
    }

    /**
     * The bridge of the registered vendor, or null when none registered.
     */
    public static VendorSdkBase getVendorSdk() {
        switch (vendor) {
            case HUAWEI:
                return HuaweiSdk.getInstance();
            case KOGHUAWEI:
                return KoghuaweiSdk.getInstance();
            case OPPO:
                return OppoSdk.getInstance();
            default:
                return null;
        }
    }
}
