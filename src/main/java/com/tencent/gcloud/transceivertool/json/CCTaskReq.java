/*
 * Builds the JSON body of a cloud task request for a given scene. Identity and network fields are
 * copied from the TransceiverManager singleton, and device fields from android.os.Build, when the
 * object is constructed. generatePostParam then serializes them.
 */
package com.tencent.gcloud.transceivertool.json;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CCTaskReq {
    /**
     * These initializers run before the constructor body and read the singleton at construction,
     * so later changes to it do not reach an existing request.
     */
    private String version      = TransceiverManager.getInstance().version;
    private String openid       = TransceiverManager.getInstance().openid;
    private String xid          = TransceiverManager.getInstance().xid;
    private String appid        = TransceiverManager.getInstance().appid;
    /**
     * gameid is always "0" and accesstoken always empty, and no method lets a caller change either
     * one.
     */
    private String gameid       = "0";
    private String manufacturer;
    private String model;
    private String osversion;

    private String netprottype;
    private String netaccesstype;
    private String scene;
    private String accesstoken;

    public CCTaskReq(String scene) {
        this.scene    = scene;

        this.netprottype   = TransceiverManager.getInstance().netprottype;
        this.netaccesstype = TransceiverManager.getInstance().netaccesstype;
        this.accesstoken   = "";

        this.manufacturer  = android.os.Build.MANUFACTURER;
        this.model         = android.os.Build.MODEL;
        this.osversion     = android.os.Build.VERSION.RELEASE;
    }

    /**
     * Writes twelve keys. With org.json, put with a null value removes the key, so a null openid
     * or a missing Build value is left out rather than written as null. Returns null if building
     * fails.
     */
    public String generatePostParam() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("version",           this.version);
            jsonObject.put("openid",            this.openid);
            jsonObject.put("xid",               this.xid);
            jsonObject.put("appid",             this.appid);
            jsonObject.put("netprottype",       this.netprottype);
            jsonObject.put("netaccesstype",     this.netaccesstype);
            jsonObject.put("accesstoken",       this.accesstoken);
            jsonObject.put("gameid",            this.gameid);

            jsonObject.put("scene",             this.scene);
            jsonObject.put("manufacturer",      this.manufacturer);
            jsonObject.put("model",             this.model);
            jsonObject.put("osversion",         this.osversion);
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CCTaskReq.generatePostParam]\n" + e.toString());
            return null;
        }

        return jsonObject.toString();
    }
}
