/*
 * Provider of page-engine extensions that registers nothing. It gives a new, empty and mutable map
 * of native modules, and null for both the JavaScript modules and the view controllers.
 */
package com.tencent.up.nbsdk.engine;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extensions of the SDK layer over the common ones of ExtendPackages: none of its own so far.
 */
public class NBExtendPackages implements HippyAPIProvider {
    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(HippyEngineContext context) {
        return new HashMap<>();
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        // Returns null rather than an empty list, unlike getNativeModules.
        return null;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        return null;
    }
}
