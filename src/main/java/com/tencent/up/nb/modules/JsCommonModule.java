/*
 * Native module that forwards the page's calls to the listener registered through
 * NBLoader.setINBListener, fetching it again on every call so that a later registration takes
 * effect.
 */
package com.tencent.up.nb.modules;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.INBListener;
import com.tencent.up.nb.NBLoader;

/**
 * The page's common calls: event logs and native actions go to the host's INBListener.
 */
public class JsCommonModule extends HippyNativeModuleBase {
    public JsCommonModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * Without a listener the call is dropped without any error.
     */
    public void reportEventLog(String eventName, String eventParams) {
        INBListener listener = NBLoader.getINBListener();
        if (listener != null) {
            listener.reportEventLog(eventName, eventParams);
        }
    }

    public void callNativeAction(String action) {
        INBListener listener = NBLoader.getINBListener();
        if (listener != null) {
            listener.callNativeAction(action);
        }
    }
}
