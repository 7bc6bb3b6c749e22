/* Stand-in for the Hippy page renderer's script module type (outside code). */
package com.tencent.mtt.hippy.modules.javascriptmodules;

public interface HippyJavaScriptModule {
}
