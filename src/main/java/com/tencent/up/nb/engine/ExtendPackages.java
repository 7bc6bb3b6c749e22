/*
 * Registers this module's extensions with the Hippy engine through HippyAPIProvider: one native
 * module, JsCommonModule, built for the engine's context, and one view controller,
 * NBWebViewController. No JavaScript modules are declared.
 */
package com.tencent.up.nb.engine;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.component.NBWebViewController;
import com.tencent.up.nb.modules.JsCommonModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 扩展module和ui controller注册
 *
 */
public class ExtendPackages implements HippyAPIProvider {

    /**
     * A new map is built on each call, keyed by module class, and no module is created yet.
     */
    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
        final HippyEngineContext context) {
        Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> nativeModules = new HashMap<>();

        // Each get() call builds a new JsCommonModule bound to the context captured from the
        // enclosing call.
        nativeModules.put(JsCommonModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new JsCommonModule(context);
            }
        });

        return nativeModules;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        // Controllers are given as classes only; this method creates no instances.
        List<Class<? extends HippyViewController>> viewControllers = new ArrayList<>();

        viewControllers.add(NBWebViewController.class);

        return viewControllers;
    }

    /**
     * This returns null, not an empty list, for the JavaScript modules.
     */
    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        return null;
    }

}
