/* Stand-in for the Hippy page renderer's script bundle loader (outside code). */
package com.tencent.mtt.hippy.bridge.bundleloader;

import java.io.IOException;

public interface HippyBundleLoader {
    /** The bundle's script. */
    String load() throws IOException;
}
