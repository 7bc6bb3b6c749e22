/* Stand-in for the Hippy page renderer's image loader (outside code). */
package com.tencent.mtt.hippy.adapter.image;

public abstract class HippyImageLoader {
    /** The image for a url the page names; param is the page's extra data. */
    public abstract HippyDrawable getImage(String url, Object param);
}
