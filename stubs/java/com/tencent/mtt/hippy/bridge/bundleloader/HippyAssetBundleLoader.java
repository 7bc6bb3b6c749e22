/* Stand-in for the Hippy page renderer's loader of a bundle in the app's assets (outside code). */
package com.tencent.mtt.hippy.bridge.bundleloader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class HippyAssetBundleLoader implements HippyBundleLoader {
    private final Context mContext;
    private final String mAssetPath;

    public HippyAssetBundleLoader(Context context, String assetPath) {
        mContext = context;
        mAssetPath = assetPath;
    }

    @Override
    public String load() throws IOException {
        try (InputStream in = mContext.getAssets().open(mAssetPath)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
