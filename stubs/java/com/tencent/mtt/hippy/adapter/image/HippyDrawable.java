/* Stand-in for the Hippy page renderer's image (outside code). */
package com.tencent.mtt.hippy.adapter.image;

import android.graphics.Bitmap;

public abstract class HippyDrawable {
    public abstract void onDrawableAttached();

    public abstract void onDrawableDetached();

    public abstract String getSource();

    public abstract Object getExtraData();

    public abstract Bitmap getBitmap();
}
