/*
 * Stand-in for the TBS web-engine SDK (outside code): there is no engine to load here,
 * so the X5 environment reports that it fell back to the system WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);

        void onCoreInitFinished();
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        // Both callbacks run before this returns, on the caller's thread.
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
