package com.tencent.kgvmp.vendor;

/**
 * The vendor sdk interface.
 */
public interface VendorSdk {

    /**
     * Get the vendor type.
     *
     * @return vendor type
     */
    VendorType getVendor();

    /**
     * Init the sdk.
     */
    void init();
}
