/*
 * Connects game scene and map reports to the Huawei GameManager, and turns its temperature-level
 * callbacks into notifications and reports. init calls registerCallback, which registers an
 * anonymous GameCallBack; sdkAvailable becomes true only when that registration succeeds.
 * reportScene, reportMap and updateGameInfo all check that flag before sending. Outbound JSON
 * comes from MessageBuilder, plus a status message derived from the playing flag. Inbound
 * callbacks either pass strategy JSON to MessageBuilder.checkStrategy or map TempCurLevel to 0–2,
 * drop repeats using lastLevel, and reach the VmpCallback stored by registerGame and/or Reporter.
 */
package com.tencent.kgvmp.vendor;

import android.content.Context;

import com.huawei.game.gamekit.GameManager;
import com.tencent.kgvmp.VmpCallback;
import com.tencent.kgvmp.constant.BaseKey;
import com.tencent.kgvmp.constant.ReportKey;
import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.config.VendorKey;
import com.tencent.kgvmp.gdp.MessageBuilder;
import com.tencent.kgvmp.report.ReportConfig;
import com.tencent.kgvmp.report.Reporter;
import com.tencent.kgvmp.report.ResultCode;
import com.tencent.kgvmp.util.AppContext;
import com.tencent.kgvmp.util.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HuaweiSdk extends VendorSdkBase {

    private GameManager gameManager = null;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * KoghuaweiSdk keeps its own separate instance field.
     */
    private volatile static HuaweiSdk instance = null;
    private GameManager.GameCallBack gameCallBack = null;
    private VmpCallback vmpCallback = null;
    /**
     * Written only by registerCallback, and reset to false when registration fails, so a later
     * retry can flip it either way.
     */
    private boolean sdkAvailable = false;

    /**
     * Holds the last mapped level, and -1 so the first callback never matches. It is updated only
     * when notification is enabled and a VmpCallback is set, so with notification off every
     * callback passes the same-level check.
     */
    private int lastLevel = -1;
    /**
     * Tracks whether status 1 has been sent, so only transitions into and out of playing produce a
     * status message.
     */
    private boolean playing = false;

    protected HuaweiSdk() {
        gameManager = GameManager.getGameManager();
    }

    /**
     * Raw 2 becomes 1 and raw 3 becomes 2; raw 0, 1 and any other value become 0. For example
     * TempCurLevel 3 yields 2.
     */
    private int mapTempLevel(int level) {
        switch (level) {
            case 2: return 1;
            case 3: return 2;
            case 0:
            default: return 0;
        }
    }

    /**
     * Returns null when no transition happened; otherwise something like {"<status
     * key>":1,"MessageType":<type>}. The trailing comma after the status value is what lets
     * MessageType be appended.
     */
    private String buildStatusMessage(int scene, String status) {
        StringBuilder message = new StringBuilder();
        message.append("{");
        if (MessageScene.SCENE.getValue() == scene) {
            // status must be non-null because equals is called on it.
            if (status.equals(GameState.PLAYING.getValue()) && !playing) {
                message.append("\"").append(BaseKey.STATUS.getKey()).append("\":").append("1,");
                playing = true;
            }
            if ((status.equals(GameState.MAIN_UI.getValue()) || status.equals(GameState.SCENE_LOAD.getValue()) || status.equals(GameState.NO_SET.getValue())) && playing) {
                message.append("\"").append(BaseKey.STATUS.getKey()).append("\":").append("0,");
                playing = false;
            }
        }

        // Only "{" was written when there was no transition, so a length above 2 means a status
        // entry was added.
        if (message.length() > 2) {
            message.append("\"MessageType\":").append(BaseKey.STATUS.getMessageType());
            message.append("}");
            return message.toString();
        }

        return null;
    }

    public static HuaweiSdk getInstance() {
        if (instance == null) {
            synchronized (HuaweiSdk.class) {
                if (instance == null) {
                    instance = new HuaweiSdk();
                }
            }
        }
        return instance;
    }

    @Override
    public ResultCode registerGame(Context context, VmpCallback vmpCallback) {
        this.vmpCallback = vmpCallback;
        Logger2.log("TGPA", "registerGame: huawei VmpCallback set success.");
        return ResultCode.VMP_SUCCESS;
    }

    @Override
    public void reportScene(int scene, String status) {
        if (sdkAvailable) {
            String message = MessageBuilder.buildSceneMessage(scene, status, getVendor());
            updateGameInfo(message);

            // The status message is sent only after a non-trivial scene message, so the scene
            // update always reaches the SDK first.
            if (message != null && message.length() > 2) {
                updateGameInfo(buildStatusMessage(scene, status));
            }
        }
    }

    @Override
    public void updateGameInfo(String message) {
        // Rejects null and strings of two characters or fewer, such as "{}", which
        // buildStatusMessage and MessageBuilder can produce.
        if (!sdkAvailable || message == null || message.length() <= 2) {
            return;
        }
        Logger2.log("TGPA", "updateGameInfo: huawei json: " + message);
        gameManager.updateGameAppInfo(message);
    }

    @Override
    public void reportMap(HashMap<String, String> message) {
        if (!sdkAvailable) {
            return;
        }
        // Each map returned by BaseKey.split is built and sent as its own message.
        for (Map<String, String> msg : BaseKey.split(message)) {
            updateGameInfo(MessageBuilder.buildMapMessage(msg, getVendor()));
        }
    }

    @Override
    public VendorType getVendor() {
        return VendorType.HUAWEI;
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
        if (status == ResultCode.VMP_SUCCESS) {
            Logger2.log("TGPA", "huaweikit sdk is available.");
            VendorRegistry.vendor = this.getVendor();
            ReportConfig.setVendorSdkAvailable(true);
            gameManager.updateGameAppInfo("{\"MessageType\": 10001}");
        }

        this.checkKitsAvailability();
    }

    @Override
    public ResultCode registerCallback() {
        gameCallBack = new GameManager.GameCallBack() {
            @Override
            public void onPhoneInfoUpdated(String msg) {
                try {
                    Logger2.log("TGPA", "huawei:callback: " + msg);
                    JSONObject jsonObject = new JSONObject(msg);
                    // IsSupport is checked first, so a message carrying both keys is handled only
                    // as a strategy message.
                    if (jsonObject.has("IsSupport")) {
                        // The strategy callback.
                        Logger2.log("TGPA", "huawei:callback: check strategy.");
                        MessageBuilder.checkStrategy(jsonObject);
                    } else if (jsonObject.has("TempCurLevel")) {
                        int level = jsonObject.getInt("TempCurLevel");
                        int mapLevel = mapTempLevel(level);
                        // The comparison uses the mapped level, so a change between raw 0 and raw
                        // 1 (both mapped to 0) returns here before setVendorLevel records it.
                        if (lastLevel == mapLevel) {
                            Logger2.log("TGPA", "huawei:callback: same to last level.");
                            return;
                        }

                        // The raw level is recorded, not the mapped one.
                        ReportConfig.setVendorLevel(String.valueOf(level));

                        if (ReportConfig.isNotifyEnabled() && vmpCallback != null) {
                            lastLevel = mapLevel;
                            // A mapped level of 0 is stored in lastLevel but not notified. Raw 3
                            // sends {"<signal key>":"2","<level key>":"2"}.
                            if (mapLevel > 0) {
                                String message = "{";
                                message += "\"" + VendorKey.FREQUENCY_SIGNAL.getKey() + "\":\"" + 2 + "\",";
                                message += "\"" + VendorKey.FREQUENCY_LEVEL.getKey() + "\":\"" + mapLevel + "\"";
                                message += "}";
                                vmpCallback.notifySystemInfo(message);
                            }
                        }

                        // This runs independently of notification and reports both the raw and the
                        // mapped level.
                        if (ReportConfig.isReportEnabled()) {
                            HashMap<String, String> dpMsg = new HashMap<>();
                            dpMsg.put(ReportKey.VENDOR_LEVEL.getKey(), String.valueOf(level));
                            dpMsg.put(VendorKey.FREQUENCY_SIGNAL.getKey(), String.valueOf(2));
                            dpMsg.put(VendorKey.FREQUENCY_LEVEL.getKey(), String.valueOf(mapLevel));
                            Reporter.report(dpMsg);
                        }
                    }
                } catch (Exception e) {
                    Logger2.log("TGPA", "huawei:callback: exception.");
                }
            }
        };
        // A fresh callback object is built on every call; a false return marks the SDK
        // unavailable.
        boolean isRegister = gameManager.registerGame(AppContext.getContext(), gameCallBack);
        if (!isRegister) {
            Logger2.log("TGPA", "huawei sdk is not available.");
            sdkAvailable = false;
            return ResultCode.HUAWEI2_MOBILE_NOT_SUPPORT_SDK;
        }

        sdkAvailable = true;
        return ResultCode.VMP_SUCCESS;
    }

    @Override
    public boolean isPolling() {
        // Unlike OppoSdk, which returns true.
        return false;
    }

    @Override
    public String getErrorMessage() {
        return "ERROR";
    }
}
