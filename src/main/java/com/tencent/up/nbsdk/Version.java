/*
 * Reports the SDK version as DeviceUtils.verName joined to BuildNo by an underscore.
 */
package com.tencent.up.nbsdk;

import com.tencent.up.nb.common.DeviceUtils;

public class Version {
    public final static String BuildNo = "${BuildNo}";
    public static String getNBSDKVersion() {
        return DeviceUtils.verName + "_" +Version.BuildNo;
    }
}
