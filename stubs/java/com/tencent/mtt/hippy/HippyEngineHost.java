/* Stand-in for the Hippy page renderer's legacy engine host (outside code): what an engine is built from. */
package com.tencent.mtt.hippy;

import android.app.Application;

import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;

import java.util.List;

public abstract class HippyEngineHost {
    protected final Application mApplication;

    public HippyEngineHost(Application application) {
        mApplication = application;
    }

    protected abstract List<HippyAPIProvider> getPackages();

    protected abstract HippyBundleLoader getCoreBundleLoader();

    public abstract HippyGlobalConfigs getHippyGlobalConfigs();

    protected boolean enableHippyBufferBridge() {
        return false;
    }
}
