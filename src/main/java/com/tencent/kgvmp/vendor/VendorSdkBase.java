package com.tencent.kgvmp.vendor;

import android.content.Context;

import com.tencent.kgvmp.VmpCallback;
import com.tencent.kgvmp.report.ReportConfig;
import com.tencent.kgvmp.report.ResultCode;
import com.tencent.kgvmp.util.Logger2;

import java.util.HashMap;

/**
 * What every vendor bridge offers to the game and to the observers.
 */
public abstract class VendorSdkBase implements VendorSdk {

    private CheckState checkState = CheckState.NotCheck;

    public abstract ResultCode registerGame(Context context, VmpCallback vmpCallback);

    public abstract void reportScene(int scene, String status);

    public abstract void updateGameInfo(String message);

    public abstract void reportMap(HashMap<String, String> message);

    public abstract void forwardScene(int scene, String status);

    public abstract void forwardMap(HashMap<String, String> message);

    public abstract ResultCode registerCallback();

    public abstract boolean isPolling();

    public abstract String getErrorMessage();

    /**
     * Logs whether this vendor's kit took over after init, once per bridge.
     */
    public void checkKitsAvailability() {
        if (checkState != CheckState.NotCheck) {
            return;
        }
        checkState = CheckState.CheckNow;
        boolean available = VendorRegistry.vendor == getVendor() && ReportConfig.isVendorSdkAvailable();
        Logger2.log("TGPA", "check kits: " + getVendor() + (available ? " is available." : " is not available: " + getErrorMessage()));
        checkState = CheckState.Finished;
    }
}
