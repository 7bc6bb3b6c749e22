/* Stand-in for the Hippy page renderer's parameter map (outside code, DESIGN.md). */
package com.tencent.mtt.hippy.common;

import java.util.HashMap;

public class HippyMap extends HashMap<String, Object> {
}
