/* Stand-in for the push SDK's popup callback interface. */
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notification);
}
