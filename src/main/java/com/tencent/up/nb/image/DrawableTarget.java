/*
 * Image loader of the page engine: each getImage call returns a new LocalHippyDrawable that holds
 * only the url, and param is ignored; the decoding happens in that drawable.
 */
package com.tencent.up.nb.image;

import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;

/**
 * Images of the page: data, file and asset urls, decoded by LocalHippyDrawable.
 */
public class DrawableTarget extends HippyImageLoader {
    @Override
    public HippyDrawable getImage(String url, Object param) {
        LocalHippyDrawable drawable = new LocalHippyDrawable();
        drawable.setUrl(url);
        return drawable;
    }
}
