package com.tencent.up.nb.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.utils.ContextHolder;
import com.tencent.up.nb.common.TLog;

import java.io.InputStream;

/**
 * Hippy drawable that turns a data URI, a file path or an asset name into a Bitmap on demand.
 * setUrl stores the source. getBitmap picks the decoder by URL prefix and returns null on an empty
 * URL, an unknown scheme or any failure. The attach and detach hooks do nothing.
 */
public class LocalHippyDrawable extends HippyDrawable {
    String mUrl;

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void onDrawableAttached() {

    }

    @Override
    public void onDrawableDetached() {
    }

    @Override
    public String getSource() {
        return mUrl;
    }

    @Override
    public Object getExtraData() {
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        // The bitmap is decoded again on every call; nothing is cached.
        if (TextUtils.isEmpty(mUrl)) { return null; }

        try {
            if (mUrl.startsWith("data:")) {
                // For "data:image/png;base64,QUJD", idx moves past ";base64," and "QUJD" is
                // decoded. A data URI without that marker falls through and returns null.
                int idx = mUrl.indexOf(";base64,");
                if (idx >= 0) {
                    idx = idx + ";base64,".length();
                    String imageData = mUrl.substring(idx);
                    byte[] data = Base64.decode(imageData, Base64.DEFAULT);
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } else if (mUrl.startsWith("file://")) {
                String imgFile = mUrl.substring("file://".length());
                return BitmapFactory.decodeFile(imgFile);
            } else if (mUrl.startsWith("assets://")) {
                String assetsFile = mUrl.substring("assets://".length());
                Context context = ContextHolder.getAppContext();
                // try-with-resources closes the asset stream even when decoding throws.
                try (InputStream in = context.getAssets().open(assetsFile)) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        } catch (Throwable e) {
            TLog.e("LocalHippyDrawable", "getBitmap failed: " + e);
        }
        return null;
    }
}
