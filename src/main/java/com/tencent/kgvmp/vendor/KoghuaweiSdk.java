package com.tencent.kgvmp.vendor;

import com.tencent.kgvmp.report.ReportConfig;
import com.tencent.kgvmp.report.ResultCode;
import com.tencent.kgvmp.util.Logger2;

/**
 * Huawei variant reported as KOGHUAWEI. It reuses all HuaweiSdk messaging and keeps its own
 * instance, reached through its own getInstance.
 */
public class KoghuaweiSdk extends HuaweiSdk {

    private volatile static KoghuaweiSdk instance = null;

    private KoghuaweiSdk() {
        // nothing to do.
    }

    public static KoghuaweiSdk getInstance() {
        if (instance == null) {
            synchronized (KoghuaweiSdk.class) {
                if (instance == null) {
                    instance = new KoghuaweiSdk();
                }
            }
        }
        return instance;
    }

    @Override
    public VendorType getVendor() {
        return VendorType.KOGHUAWEI;
    }

    /**
     * Same as the parent init, but without sending the 10001 message after registration.
     */
    @Override
    public void init() {
        ResultCode status = registerCallback();
        if (status == ResultCode.VMP_SUCCESS) {
            Logger2.log("TGPA", "koghuawei sdk is available.");
            VendorRegistry.vendor = this.getVendor();
            ReportConfig.setVendorSdkAvailable(true);
        }

        this.checkKitsAvailability();
    }
}
