/* Stand-in for the Hippy page renderer's parameter map (outside code). */
package com.tencent.mtt.hippy.common;

import java.util.HashMap;

public class HippyMap extends HashMap<String, Object> {
}
