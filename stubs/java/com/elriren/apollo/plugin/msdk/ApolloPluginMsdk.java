/* Stand-in for the Apollo MSDK plugin: keeps the platform settings the sign-in would use. */
package com.elriren.apollo.plugin.msdk;

import android.util.Log;

public class ApolloPluginMsdk {
    public static final ApolloPluginMsdk instance = new ApolloPluginMsdk();

    private ApolloPlatformInfo info;

    public void setMSDKInfo(ApolloPlatformInfo info) {
        this.info = info;
        Log.i("ApolloPluginMsdk", "setMSDKInfo qq=" + info.qqAppId + " wx=" + info.wxAppId);
    }
}
