/*
 * Builds the JSON body for a custom pipe report, merging caller-supplied key/value pairs with
 * fixed device and identity fields. Device facts come from android.os.Build and DeviceInfoUtil,
 * and openid, xid and appid come from TransceiverManager, all read at construction. The network
 * types are read again on each generatePostParam call.
 */
package com.tencent.gcloud.transceivertool.json;

import android.os.Build;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.DeviceInfoUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPipeReq {
    private String openid       ;
    private String xid          ;
    private String appid        ;
    private String brand        = Build.BRAND;
    private String model        = Build.MODEL;
    private String osVersion    = Build.VERSION.RELEASE;
    private String osType       = "android";
    /**
     * Both DeviceInfoUtil checks run on every construction and are stored as text.
     */
    private String mobile_type  = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
    private String isRoot       = String.valueOf(DeviceInfoUtil.isRooted());

    private HashMap<String, String> customData;

    public CustomPipeReq(HashMap<String, String> customData){

        // Here appid is the game package name, not the appid field that CCTaskReq reads.
        this.appid        = TransceiverManager.getInstance().getGamePackageName();
        // The map is kept by reference, so changes made to it before generatePostParam show up in
        // the output.
        this.customData     = customData;
        this.openid = TransceiverManager.getInstance().openid;
        this.xid = TransceiverManager.getInstance().xid;
    }

    public String generatePostParam() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Write order decides precedence. ostype is written first, so customData can replace
            // it, but the device and identity keys are written after customData and always win;
            // for example, a custom "model" is overwritten by Build.MODEL.
            jsonObject.put("ostype",             osType);
            JSONObject jsonTemp = new JSONObject(customData);
            Iterator<String> it = jsonTemp.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (jsonTemp.isNull(key)) continue;
                String value = jsonTemp.getString(key);
                jsonObject.put(key, value);
            }
            // Writes every customData entry a second time. For a null value, put removes the key,
            // so null entries stay absent either way.
            for (String key : customData.keySet()) {
                jsonObject.put(key, customData.get(key));
            }
            jsonObject.put("osversion",             osVersion);
            jsonObject.put("brand",             brand);
            jsonObject.put("model",             model);
            jsonObject.put("mobiletype",        mobile_type);
            jsonObject.put("isroot",            isRoot);

            jsonObject.put("openid",            openid);
            jsonObject.put("xid",               xid);
            jsonObject.put("appid",             appid);
            // Unlike the other identity fields, the network types are read from the singleton at
            // this point, not at construction.
            jsonObject.put("netprottype",       TransceiverManager.getInstance().netprottype);
            jsonObject.put("netaccesstype",     TransceiverManager.getInstance().netaccesstype);

        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CustomPipe.CustomPipeReq.generatePostParam]\n" + e.toString());
            return null;
        }

        return jsonObject.toString();

    }
}
