/* Stand-in for the Hippy page renderer's global settings (outside code, DESIGN.md). */
package com.tencent.mtt.hippy;

public class HippyGlobalConfigs {
}
