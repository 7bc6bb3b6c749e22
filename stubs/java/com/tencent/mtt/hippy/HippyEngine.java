/*
 * Stand-in for the Hippy page renderer's engine (outside code). It runs no script: it
 * reads the core and page bundles, builds the native modules the providers give, and renders a
 * root view for the loaded module. Unreadable bundles go to the exception handler.
 */
package com.tencent.mtt.hippy;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyAssetBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyFileBundleLoader;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.utils.ContextHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HippyEngine implements HippyEngineContext {
    private final EngineInitParams mParams;
    private final Map<Class<?>, HippyNativeModuleBase> mModules = new LinkedHashMap<>();
    private final List<String> mEvents = new ArrayList<>();
    private boolean mDestroyed;

    public static class EngineInitParams {
        public Context context;
        public HippyImageLoader imageLoader;
        public boolean debugMode;
        public boolean enableLog;
        public String coreJSAssetsPath;
        public String coreJSFilePath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String jsAssetsPath;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    public interface EngineListener {
        void onInitialized(int statusCode, String errorMsg);
    }

    private HippyEngine(EngineInitParams params) {
        mParams = params;
    }

    public static HippyEngine create(EngineInitParams params) {
        if (params == null || params.context == null || params.imageLoader == null) {
            throw new IllegalArgumentException("context and imageLoader must be set");
        }
        ContextHolder.initAppContext(params.context);
        return new HippyEngine(params);
    }

    /**
     * Here the work runs on the caller's thread, and the listener is called before initEngine
     * returns; the real Hippy engine sets itself up on its own threads and reports to the listener
     * later.
     */
    public void initEngine(EngineListener listener) {
        try {
            bundle(mParams.coreJSFilePath, mParams.coreJSAssetsPath, mParams.context).load();
            if (mParams.providers != null) {
                for (HippyAPIProvider provider : mParams.providers) {
                    Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> modules = provider.getNativeModules(this);
                    if (modules != null) {
                        for (Map.Entry<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> e : modules.entrySet()) {
                            mModules.put(e.getKey(), e.getValue().get());
                        }
                    }
                }
            }
        } catch (Exception e) {
            listener.onInitialized(-1, String.valueOf(e));
            return;
        }
        listener.onInitialized(0, null);
    }

    public HippyRootView loadModule(ModuleLoadParams params) {
        // The root view that comes back stays an empty FrameLayout even when the bundle loads,
        // because no page script draws into it; in Hippy the page's script renders its components
        // into this view.
        HippyRootView root = new HippyRootView(params.context, params.componentName);
        try {
            if (TextUtils.isEmpty(params.componentName)) {
                throw new IllegalArgumentException("componentName is empty");
            }
            bundle(params.jsFilePath, params.jsAssetsPath, params.context).load();
        } catch (Exception e) {
            if (mParams.exceptionHandler != null) {
                mParams.exceptionHandler.handleNativeException(e, true);
            }
        }
        return root;
    }

    /** Takes the module's root view off the screen. */
    public void destroyModule(HippyRootView root) {
        if (root != null && root.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) root.getParent()).removeView(root);
        }
    }

    public void destroyEngine() {
        for (HippyNativeModuleBase module : mModules.values()) {
            module.destroy();
        }
        mModules.clear();
        mDestroyed = true;
    }

    private static HippyBundleLoader bundle(String file, String asset, Context context) {
        return !TextUtils.isEmpty(file) ? new HippyFileBundleLoader(file) : new HippyAssetBundleLoader(context, asset);
    }

    @Override
    public <T> T getModule(Class<T> moduleClass) {
        return moduleClass.cast(mModules.get(moduleClass));
    }

    @Override
    public void sendEvent(String eventName, Object params) {
        if (!mDestroyed) {
            mEvents.add(eventName + ":" + params);
        }
    }

    /**
     * getEvents exists only in this stub, which keeps the event list for reading back; the real
     * Hippy engine context has no such method and passes events on to the page's script.
     */
    @Override
    public List<String> getEvents() {
        return mEvents;
    }
}
