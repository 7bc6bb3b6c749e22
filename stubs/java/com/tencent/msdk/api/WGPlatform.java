/*
 * Stand-in for the MSDK sign-in/share platform: nobody is signed in (platform 0, urls pass
 * unchanged); a WeChat share is logged with what it carries.
 */
package com.tencent.msdk.api;

import android.util.Log;

public class WGPlatform {
    public static void WGGetLoginRecord(LoginRet ret) {
        ret.platform = 0;
    }

    public static String WGGetEncodeUrl(String url) {
        return url;
    }

    public static void WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbData, int thumbDataLen, String messageExt, String openId) {
        Log.i("WGPlatform", "WGSendToWeixin title=" + title + " desc=" + desc + " tag=" + mediaTagName + " thumb=" + thumbData.length + "/" + thumbDataLen + " ext=" + messageExt + " openId=" + openId);
    }
}
