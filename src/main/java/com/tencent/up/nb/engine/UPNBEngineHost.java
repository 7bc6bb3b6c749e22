/*
 * Supplies HippyEngine with its API packages and its core bundle loader. Callers add providers
 * through addPackage or addPackages, and getPackages returns that same list. setCoreBundleLoader
 * points the core bundle at a file in a folder, and getCoreBundleLoader falls back to the asset of
 * the same name when no file was found. Exceptions are routed through a listener kept at
 * construction. The buffer bridge is enabled.
 */
package com.tencent.up.nb.engine;

import android.app.Application;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineHost;
import com.tencent.mtt.hippy.HippyGlobalConfigs;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyAssetBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyFileBundleLoader;
import com.tencent.up.nb.constparam.NBConst;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 定义HippyEngine的相关参数，比如Module Packages、bundleLoader
 */

public class UPNBEngineHost extends HippyEngineHost {

    private Application mApplication;
    /**
     * Starts empty; getPackages returns this list object itself, not a copy.
     */
    private List<HippyAPIProvider> hippyPackages = new ArrayList<>();
    private HippyBundleLoader coreBundleLoader;
    /**
     * Stored here but not read by any shown method of this class.
     */
    private NBExceptionHandler.NBExceptionListener  exceptionListener = null;

    public UPNBEngineHost(Application application, NBExceptionHandler.NBExceptionListener listener) {
        super(application);

        mApplication = application;
        exceptionListener = listener;
    }

    @Override
    protected List<HippyAPIProvider> getPackages() {
        return hippyPackages;
    }

    public void addPackage(HippyAPIProvider provider){
        if (null == hippyPackages){
            hippyPackages = new ArrayList<>();
        }

        hippyPackages.add(provider);
    }

    /**
     * A null list is ignored, and duplicates are not filtered out.
     */
    public void addPackages(List<HippyAPIProvider> packages){
        if (null == packages){
            return;
        }

        if (null == hippyPackages){
            hippyPackages = new ArrayList<>();
        }

        for (HippyAPIProvider provider : packages ) {
            hippyPackages.add(provider);
        }
    }

    /**
     * For example, "/data/nb" becomes "/data/nb/base.android.jsbundle". If that file does not
     * exist, the field keeps its earlier value, which is null at first.
     */
    public void setCoreBundleLoader(String fileFolder){
        File fileBundle = new File(fileFolder + File.separator + NBConst.BASE_JSBUNDLE_FILE);
        if (fileBundle.exists()){
            coreBundleLoader = new HippyFileBundleLoader(fileBundle.getAbsolutePath());
        }
    }

    @Override
    protected HippyBundleLoader getCoreBundleLoader() {

        if (null != coreBundleLoader){
            return coreBundleLoader;
        } else {
            // With no file loader set, a new asset loader for base.android.jsbundle is built on
            // every call.
            return new HippyAssetBundleLoader(mApplication, NBConst.BASE_JSBUNDLE_FILE);
        }
    }

    @Override
    public HippyGlobalConfigs getHippyGlobalConfigs() {
        return null;
    }


    @Override
    protected boolean enableHippyBufferBridge() {
        return true;
    }

}
