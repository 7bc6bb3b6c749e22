/*
 * Parses the game's JSON parameter string into public fields in one constructor pass. Each field
 * starts with a default and is overwritten only when its key is present. Several keys differ from
 * the field names: appId, openId, timeStamp, openNB, openLocal, channelId and token fill appid,
 * openid, timestamp, debugNB, debugLocal, msdkChannelId and msdkToken.
 */
package com.tencent.grobot;

import android.text.TextUtils;

import org.json.JSONObject;

public class GameParameters {
    public String gameId = "";
    /**
     * source, systemId and regionId have no JSON key and always keep these defaults.
     */
    public String source = "xy_sdk";
    public int systemId = 1;
    public int regionId = 1;
    public int platId;
    public int areaId;
    public String partitionId = "";
    public String roleId = "";
    public String sig = "";
    public int enc;
    public String appid = "";
    public String openid = "";
    public int timestamp;
    public String msdkEncodeParam = "";
    public String headerUrlStr = "";
    public String userName = "";
    public String question = "";
    public String accessToken = "";
    public String gameCode = "";
    public int loginType;
    public int shareVoice = 0x00;
    public int debug = 0;
    public int debugLog = 0;
    public boolean debugNB = false;
    public boolean debugLocal = false;
    public int sceneCode = 0;
    public int heroId = 0;
    public String ext = "";
    public String scene = "";

    public int msdkGameId = 0;
    public int msdkChannelId = 0;
    public String msdkSigKey = "";
    public String msdkToken = "";

    /**
     * Stays 3 when the key is absent, which GRobotApplication.initLoginInfo maps to ticket type 3.
     */
    public int msdkVer = 3;


    public GameParameters(String gameParamStr) {
        try {
            // Malformed input, including an empty string, throws here, and every field keeps its
            // default.
            JSONObject object = new JSONObject(gameParamStr);
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the default.
            if (!object.isNull("gameId")) {
                gameId = object.getString("gameId");
            }

            if (!object.isNull("platId")) {
                // getInt throws if the value can't be read as a number. The catch below then ends
                // parsing, so keys read earlier keep their new values and later ones keep their
                // defaults.
                platId = object.getInt("platId");
            }

            if (!object.isNull("areaId")) {
                areaId = object.getInt("areaId");
            }

            if (!object.isNull("partitionId")) {
                partitionId = object.getString("partitionId");
            }

            if (!object.isNull("roleId")) {
                roleId = object.getString("roleId");
            }
            if (!object.isNull("sig")) {
                sig = object.getString("sig");
            }
            if (!object.isNull("appId")) {
                appid = object.getString("appId");
            }

            if (!object.isNull("openId")) {
                openid = object.getString("openId");
            }

            if (!object.isNull("timeStamp")) {
                timestamp = object.getInt("timeStamp");
            }

            if (!object.isNull("msdkEncodeParam")) {
                msdkEncodeParam = object.getString("msdkEncodeParam");
            }

            if (!object.isNull("headerUrlStr")) {
                headerUrlStr = object.getString("headerUrlStr");
            }
            if (!object.isNull("question")) {
                question = object.getString("question");
            }
            if (!object.isNull("enc")) {
                enc = object.getInt("enc");
            }
            if (!object.isNull("loginType")) {
                loginType = object.getInt("loginType");
            }
            if (!object.isNull("accessToken")) {
                accessToken = object.getString("accessToken");
            }

            if (!object.isNull("gameCode")) {
                gameCode = object.getString("gameCode");
            }

            if (!object.isNull("shareVoice")) {
                shareVoice = object.getInt("shareVoice");
            }

            if (!object.isNull("debug")) {
                debug = object.getInt("debug");
            }

            if (!object.isNull("debugLog")) {
                debugLog = object.getInt("debugLog");
            }

            if (!object.isNull("openNB")) {
                // Only 1 turns the flag on; 0, 2 or any other number leaves it false. openLocal
                // below follows the same rule.
                debugNB = object.getInt("openNB") == 0x01 ? true : false;
            }

            if (!object.isNull("sceneCode")) {
                sceneCode = object.getInt("sceneCode");
            }

            if (!object.isNull("heroId")) {
                heroId = object.getInt("heroId");
            }

            if (!object.isNull("openLocal")) {
                debugLocal = object.getInt("openLocal") == 0x01 ? true : false;
            }

            if (!object.isNull("ext")) {
                ext = object.getString("ext");
            }

            if (!object.isNull("scene")){
                scene = object.getString("scene");
            }

            if (!object.isNull("msdkGameId")) {
                msdkGameId = object.getInt("msdkGameId");
            }

            if (!object.isNull("channelId")) {
                msdkChannelId = object.getInt("channelId");
            }

            if (!object.isNull("msdkSigKey")) {
                msdkSigKey = object.getString("msdkSigKey");
            }

            if (!object.isNull("token")) {
                msdkToken = object.getString("token");
            }

            if (!object.isNull("msdkVer")) {
                msdkVer = object.getInt("msdkVer");
            }

        } catch (Exception e) {
            // Errors are printed and swallowed, so the constructor never throws on bad JSON and
            // callers receive a partly filled object instead.
            e.printStackTrace();
        }
    }

    public String getQuestion() {
        // Returns the question without surrounding whitespace, so "  hello " becomes "hello". A
        // null or empty question gives an empty string.
        if (!TextUtils.isEmpty(question)) {
            return question.trim();
        } else {
            return "";
        }
    }

}
