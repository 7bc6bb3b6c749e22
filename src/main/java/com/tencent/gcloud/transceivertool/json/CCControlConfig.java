/*
 * Holds the cloud-control feature switches, fills them from a JSON reply, and answers availability
 * queries for each feature. parseJson accepts either an envelope with ret and data.switch or a
 * bare switch object, and overwrites only the switches present. Every getter ANDs its own switch
 * with the master transceiver switch, so turning that switch off disables every feature.
 */
package com.tencent.gcloud.transceivertool.json;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CCControlConfig {
    /**
     * These defaults hold until a parsed key overrides them: the master switch, cloud tasks and
     * the signal pipe start on, and every other feature starts off.
     */
    private boolean transceiver  = true;
    private boolean transceiverTask  = true;
    private boolean transceiverSignalpipe  = true;
    private boolean transceiverLocalTask  = false;
    private boolean transceiverLocalMonitor  = false;
    private boolean transceiverNetChange  = false;

    private boolean transceiverLocation  = false;

    private boolean transceiverStation  = false;

    private boolean transceiverDbm  = false;

    private boolean transceiverWifi  = false;

    public CCControlConfig() {

    }

    /**
     * jsonObject must not be null, since only JSONException is caught. Returns false with nothing
     * changed when ret is nonzero or when neither ret nor switch exists.
     */
    public boolean parseJson(JSONObject jsonObject) {
        try {
            JSONObject jsonData = null;
            // Envelope form: {"ret":0,"data":{"switch":{...}}}. {"ret":1} returns false at once,
            // while ret 0 with no data or no switch object throws and also returns false.
            if (jsonObject.has("ret")) {
                int retCode = jsonObject.getInt("ret");
                if (retCode != 0) {
                    return false;
                }

                JSONObject data = jsonObject.getJSONObject("data");
                jsonData = data.getJSONObject("switch");

            } else if (jsonObject.has("switch")){
                jsonData = jsonObject.getJSONObject("switch");
            } else {
                LogUtil.e(ConfigConsts.LOG_TAG, "tgpacloud has no ret or switch,parse error");
                return false;
            }


            // Absent keys keep their current value, so {"switch":{"transceiverWifi":true}} turns
            // Wi-Fi on and leaves the rest as they were. A bad value part-way through throws after
            // the earlier keys were already applied, leaving a partial update.
            if (jsonData.has("transceiver")){
                this.transceiver = jsonData.getBoolean("transceiver");
            }
            if (jsonData.has("transceiverTask")) {
                this.transceiverTask = jsonData.getBoolean("transceiverTask");
            }

            if (jsonData.has("transceiverSignalpipe")) {
                this.transceiverSignalpipe = jsonData.getBoolean("transceiverSignalpipe");
            }

            if (jsonData.has("transceiverLocalTask")) {
                this.transceiverLocalTask = jsonData.getBoolean("transceiverLocalTask");
            }

            if (jsonData.has("transceiverLocalMonitor")) {
                this.transceiverLocalMonitor = jsonData.getBoolean("transceiverLocalMonitor");
            }

            if (jsonData.has("transceiverNetChange")) {
                this.transceiverNetChange = jsonData.getBoolean("transceiverNetChange");
            }

            if (jsonData.has("transceiverLocation")) {
                this.transceiverLocation = jsonData.getBoolean("transceiverLocation");
            }

            if (jsonData.has("transceiverStation")) {
                this.transceiverStation = jsonData.getBoolean("transceiverStation");
            }

            if (jsonData.has("transceiverDbm")) {
                this.transceiverDbm = jsonData.getBoolean("transceiverDbm");
            }

            if (jsonData.has("transceiverWifi")) {
                this.transceiverWifi = jsonData.getBoolean("transceiverWifi");
            }

            return true;

        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CCControlConfig.parseJson]\n" + e.toString());
            return false;
        }
    }

    /**
     *  Transceiver App云控配置说明：
     *
     *     transceiver  网络自动拨测(总开关)，关闭transceiver则拨测功能全部关闭
     *     transceiverTask 云端注册拨测任务
     *     transceiverSignalpipe 通道打通
     *     transceiverLocalTask 本地注册拨测任务
     *     transceiverLocalMonitor 本地拨测任务监控打开
     *     transceiverNetChange 网络切换拨测开关，拨测功能打开则会对网络切换进行拨测
     *     transceiverLocation 位置信息及基站信息
     *     transceiverDbm 信号强度
     *     transceiverWifi wifi详细信息
     */
    public boolean getTaskAvailable() {
        // Example: with transceiver false, this getter and every other one return false whatever
        // transceiverTask holds.
        return transceiver && transceiverTask;
    }

    public boolean getSignalpipeAvailable() {
        return transceiver && transceiverSignalpipe;
    }

    public boolean getLocalTaskAvailable() {
        return transceiver && transceiverLocalTask;
    }

    public boolean getLocalMonitorAvailable() {
        return transceiver && transceiverLocalMonitor;
    }

    public boolean getNetChangeAvailable() {
        return transceiver && transceiverNetChange;
    }

    public boolean getLocationAvailable() {
        return transceiver && transceiverLocation;
    }

    public boolean getStationAvailable() {
        return transceiver && transceiverStation;
    }

    public boolean getDbmAvailable() {
        return transceiver && transceiverDbm;
    }
    public boolean getWifiAvailable() {
        return transceiver && transceiverWifi;
    }

}
