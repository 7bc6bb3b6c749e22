/*
 * Connects scene and map reports to OifaceManager and passes its system notifications on to
 * reporting and the game callback. init calls registerCallback, which treats a non-null Oiface
 * version as support, sets available, and subscribes a notifier through systemStatus.
 * registerGame, reportScene, updateGameInfo and reportMap all depend on available, so registerGame
 * succeeds only after a successful init. Inbound messages with IsSupport go to
 * MessageBuilder.checkStrategy; messages with key "4" carry a level that is checked against
 * lastLevel, then reported and notified. Unlike HuaweiSdk, levels are used unmapped and maps are
 * sent as one message.
 */
package com.tencent.kgvmp.vendor;

import android.content.Context;

import com.oppo.oiface.IOIfaceNotifier;
import com.oppo.oiface.OifaceManager;
import com.tencent.kgvmp.VmpCallback;
import com.tencent.kgvmp.config.VendorKey;
import com.tencent.kgvmp.gdp.MessageBuilder;
import com.tencent.kgvmp.report.ReportConfig;
import com.tencent.kgvmp.report.Reporter;
import com.tencent.kgvmp.report.ResultCode;
import com.tencent.kgvmp.util.Logger2;

import java.util.HashMap;

import org.json.JSONObject;

public class OppoSdk extends VendorSdkBase {

    private OifaceManager oifaceManager = null;
    /**
     * Set true only in registerCallback and never reset.
     */
    private boolean available = false;
    /**
     * Assigned in both the report branch and the notify branch, so if both are disabled it stays
     * unchanged and repeated levels are never filtered.
     */
    private int lastLevel = -1;

    /**
     * Stored only by registerGame, and only once available is true.
     */
    private VmpCallback callback = null;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private volatile static OppoSdk instance = null;

    private OppoSdk() {
        oifaceManager = OifaceManager.getInstance();
    }

    public static OppoSdk getInstance() {
        if (instance == null) {
            synchronized (OppoSdk.class) {
                if (instance == null) {
                    instance = new OppoSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Each call subscribes a new notifier; it is reached only after the version check has passed.
     */
    private void registerSystemCallback() {
        Logger2.log("TGPA", "oppo: register callback after init.");
        oifaceManager.systemStatus(new IOIfaceNotifier.Stub() {
            @Override
            public void onSystemNotify(String json) {
                try {
                    Logger2.log("TGPA", "oppo:callback: json: " + json);
                    JSONObject jsonObject = new JSONObject(json);
                    // IsSupport takes precedence over the level key.
                    if (jsonObject.has("IsSupport")) {
                        Logger2.log("TGPA", "oppo:callback: check strategy.");
                        MessageBuilder.checkStrategy(jsonObject);
                    } else if (jsonObject.has("4")) {
                        // The level arrives as a string; a non-numeric value throws and is caught
                        // below.
                        int level = Integer.parseInt(jsonObject.getString("4"));
                        if (lastLevel == level) {
                            Logger2.log("TGPA", "oppo:callback: same to last level.");
                            return;
                        }

                        ReportConfig.setVendorLevel(String.valueOf(level));

                        // Reporting happens before notification, and either branch records the
                        // level.
                        if (ReportConfig.isReportEnabled()) {
                            lastLevel = level;
                            HashMap<String, String> message = new HashMap<>();
                            message.put(VendorKey.FREQUENCY_SIGNAL.getKey(), String.valueOf(2));
                            message.put(VendorKey.FREQUENCY_LEVEL.getKey(), String.valueOf(level));
                            Reporter.report(message);
                        }

                        if (ReportConfig.isNotifyEnabled() && callback != null) {
                            lastLevel = level;
                            // Levels of 0 or below are recorded but not notified. Level 3 sends
                            // {"<signal key>":"2","<level key>":"3"}.
                            if (level > 0) {
                                String message = "{";
                                message += "\"" + VendorKey.FREQUENCY_SIGNAL.getKey() + "\":\"" + 2 + "\",";
                                message += "\"" + VendorKey.FREQUENCY_LEVEL.getKey() + "\":\"" + level + "\"";
                                message += "}";
                                callback.notifySystemInfo(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including bad JSON, is logged and dropped.
                    Logger2.log("TGPA", "oppo:callback: exception.");
                }
            }
        });
    }

    @Override
    public ResultCode registerGame(Context context, VmpCallback vmpCallback) {
        // Before a successful init the callback is not stored and an error code is returned.
        if (!available) {
            Logger2.log("TGPA", "registerGame: oppo sdk is not available.");
            return ResultCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }

        callback = vmpCallback;
        Logger2.log("TGPA", "registerGame: oppo VmpCallback set success.");
        return ResultCode.VMP_SUCCESS;
    }

    @Override
    public void reportScene(int scene, String status) {
        // Sends only the scene message, with no status message as in HuaweiSdk.
        if (available) {
            String message = MessageBuilder.buildSceneMessage(scene, status, getVendor());
            updateGameInfo(message);
        }
    }

    @Override
    public void updateGameInfo(String message) {
        // Rejects null and strings of two characters or fewer, such as "{}".
        if (!available || message == null || message.length() <= 2) {
            return;
        }
        Logger2.log("TGPA", "updateGameInfo: oppo json:  " + message);
        oifaceManager.updateGameInfo(message);
    }

    @Override
    public void reportMap(HashMap<String, String> message) {
        if (available) {
            // The whole map is built into a single message without splitting.
            String jsonMessage = MessageBuilder.buildMapMessage(message, getVendor());
            updateGameInfo(jsonMessage);
        }
    }

    @Override
    public VendorType getVendor() {
        return VendorType.OPPO;
    }

    @Override
    public void forwardScene(int scene, String status) {
        this.reportScene(scene, status);
    }

    @Override
    public void forwardMap(HashMap<String, String> message) {
        this.reportMap(message);
    }

    @Override
    public void init() {
        ResultCode status = registerCallback();
        if (ResultCode.VMP_SUCCESS == status) {
            Logger2.log("TGPA", "oppo sdk is available.");
            VendorRegistry.vendor = this.getVendor();
            ReportConfig.setVendorSdkAvailable(true);
        }

        this.checkKitsAvailability();
    }

    @Override
    public ResultCode registerCallback() {
        String version = oifaceManager.getOifaceversion();
        // A null version leaves available unchanged and skips the subscription.
        if (version == null) {
            Logger2.log("TGPA", "oppo sdk is not available.");
            return ResultCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }
        available = true;

        // Start to listen the system info after init.
        registerSystemCallback();

        return ResultCode.VMP_SUCCESS;
    }

    @Override
    public boolean isPolling() {
        // Unlike HuaweiSdk, which returns false.
        return true;
    }

    @Override
    public String getErrorMessage() {
        return "ERROR";
    }
}
