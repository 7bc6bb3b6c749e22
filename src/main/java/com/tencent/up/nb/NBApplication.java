package com.tencent.up.nb;

import android.content.Context;

import com.tencent.up.nb.common.TLog;

import org.json.JSONObject;

/**
 * State of the page SDK: whether a page is open or being opened, and the open's parameters
 * (JSON: appKey, gameId, openId; openNB 1 loads the page from the app's assets, openLocal 1 too).
 */
public class NBApplication {
    private static final NBApplication sInstance = new NBApplication();
    public boolean hasShowMainView = false;
    private boolean mBackground = true;
    private boolean mLocalDebug = false;

    public static NBApplication getInstance() {
        return sInstance;
    }

    public void init(Context context, String initParamJson) {
        ParamManager.getInstance(context);
        NBLoader.getInstance(context);
        try {
            JSONObject param = new JSONObject(initParamJson);
            ParamManager.setIds(param.optString("appKey"), param.optString("gameId"), param.optString("openId"));
            if (param.has("openNB")) {
                ParamManager.setIsDebug(param.optInt("openNB") == 1);
            }
            if (param.has("openLocal")) {
                mLocalDebug = param.optInt("openLocal") == 1;
            }
        } catch (Exception e) {
            TLog.e("nb_java", "init param not json: " + initParamJson);
        }
    }

    public boolean isDebug() {
        return ParamManager.isDebug();
    }

    public boolean isLocalDebug() {
        return mLocalDebug;
    }

    public boolean isBackground() {
        return mBackground;
    }

    public void setBackground(boolean background) {
        mBackground = background;
        hasShowMainView = !background;
    }
}
