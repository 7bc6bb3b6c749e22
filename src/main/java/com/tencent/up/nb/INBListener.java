/*
 * Host callback kept by NBLoader and called by JsCommonModule for each page call.
 */
package com.tencent.up.nb;

/**
 * What a page sends to its host: event logs and native actions.
 */
public interface INBListener {
    void reportEventLog(String eventName, String eventParams);

    void callNativeAction(String action);
}
