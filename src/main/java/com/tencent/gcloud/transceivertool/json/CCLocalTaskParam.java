/*
 * Converts a local probe task between JSON and fields: the type, cmd and name strings plus a
 * string-to-string param map. parseJson reads these four keys, and generateJsonStr writes the same
 * four back.
 */
package com.tencent.gcloud.transceivertool.json;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CCLocalTaskParam {

    public String type    = "";
    public String cmd     = "";
    public String name    = "";
    public HashMap<String, String> param = new HashMap<>();

    /**
     * All four keys are required; a missing one throws, is logged, and gives false. type, cmd and
     * name are assigned before param is read, so a reply without param still changes them.
     */
    public boolean parseJson (JSONObject data) {
        try {
            this.type = data.getString("type");
            this.cmd = data.getString("cmd");
            this.name = data.getString("name");

            JSONObject jsonParam = data.getJSONObject("param");
            Iterator<String> it = jsonParam.keys();
            while (it.hasNext()) {
                String key = it.next();
                // JSON null values are skipped, so {"a":null} adds nothing to the map.
                if (jsonParam.isNull(key)) continue;
                String value = jsonParam.getString(key);
                // Entries go into the existing map, which is never cleared, so parsing twice keeps
                // the keys from both calls, with the later values winning.
                this.param.put(key, value);
            }
            return true;
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CCLocalTaskParam.parseJson]\n" + e.toString());
            return false;
        }
    }

    /**
     * Returns null instead of a string when building fails. The param map becomes a nested object.
     */
    public static String generateJsonStr(CCLocalTaskParam detailedTaskParam) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd",   detailedTaskParam.cmd);
            jsonObject.put("type",  detailedTaskParam.type);
            jsonObject.put("name",  detailedTaskParam.name);
            jsonObject.put("param", new JSONObject(detailedTaskParam.param));

        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CCTaskReq.generateJsonStr]\n" + e.toString());
            return null;
        }

        return jsonObject.toString();
    }
}
