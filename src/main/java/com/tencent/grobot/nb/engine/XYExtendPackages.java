/*
 * Supplies the Hippy engine with this page's one native module: getNativeModules maps GRobotModule
 * to a provider that builds a fresh module bound to the engine context this call received, and no
 * JavaScript modules or view controllers are offered.
 */
package com.tencent.grobot.nb.engine;

import com.tencent.grobot.nb.module.GRobotModule;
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
 * The panel's own module for its page.
 */
public class XYExtendPackages implements HippyAPIProvider {
    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
            final HippyEngineContext context) {
        // A new map is built on every call, and the provider captures this call's context, so
        // every module it builds belongs to that context.
        Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> nativeModules = new HashMap<>();
        nativeModules.put(GRobotModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new GRobotModule(context);
            }
        });
        return nativeModules;
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        // Null rather than an empty list; getControllers does the same.
        return null;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        return null;
    }
}
