/* Stand-in for the Apollo voice device manager: no voice engine; the init is logged. */
package com.tencent.apollo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class ApolloVoiceDeviceMgr {
    public static int ApolloVoiceDeviceInit(Context context, Activity activity) {
        Log.i("ApolloVoiceDeviceMgr", "ApolloVoiceDeviceInit " + activity.getLocalClassName());
        return 0;
    }
}
