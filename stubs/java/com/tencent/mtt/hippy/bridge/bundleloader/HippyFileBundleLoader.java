/* Stand-in for the Hippy page renderer's loader of a bundle file (outside code). */
package com.tencent.mtt.hippy.bridge.bundleloader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class HippyFileBundleLoader implements HippyBundleLoader {
    private final String mFilePath;

    public HippyFileBundleLoader(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public String load() throws IOException {
        return new String(Files.readAllBytes(Paths.get(mFilePath)), "UTF-8");
    }
}
