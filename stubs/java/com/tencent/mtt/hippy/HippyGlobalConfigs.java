/* Stand-in for the Hippy page renderer's global settings (outside code). */
package com.tencent.mtt.hippy;

public class HippyGlobalConfigs {
}
