/*
 * Serves a plugin's resource lookups, handing a request to the host app's resources whenever the
 * app holds a resource of the same type and name. Each overridden getter asks getCorrespondResId
 * for a matching app id: a positive id is read from mAppResources, and anything else falls back to
 * the plugin's own value through the superclass. Until setAppResource supplies the app resources,
 * no lookup is redirected. checkSkin applies the same mapping to an inflated view's background,
 * src and textColor attributes, replacing those values with the app's versions.
 */
package com.tencent.component.plugin;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.ComponentContext;

public class PluginResources extends Resources {

    private String TAG = "PluginResources";
    /**
     * Host app resources that matches are read from; while null, getCorrespondResId returns 0 and
     * every getter falls back to super.
     */
    private Resources mAppResources;

    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    public void setAppResource(Resources res) {
        this.mAppResources = res;
    }

    /**
     * All the dimension, drawable and color getters below share one pattern: only a positive
     * mapped id redirects to the app, so 0 means the plugin value is used.
     */
    public float getDimension(@DimenRes int id) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getDimension(resId);
        }
        return super.getDimension(id);
    }

    public int getDimensionPixelOffset(@DimenRes int id) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getDimensionPixelOffset(resId);
        }
        return super.getDimensionPixelOffset(id);
    }

    public int getDimensionPixelSize(@DimenRes int id) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getDimensionPixelSize(resId);
        }
        return super.getDimensionPixelSize(id);
    }

    public Drawable getDrawable(@DrawableRes int id) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getDrawable(resId);
        }
        return super.getDrawable(id);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawable(@DrawableRes int id, @Nullable Theme theme) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getDrawable(resId, theme);
        }
        return super.getDrawable(id, theme);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public Drawable getDrawableForDensity(@DrawableRes int id, int density) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getDrawableForDensity(resId, density);
        }
        return super.getDrawableForDensity(id, density);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawableForDensity(@DrawableRes int id, int density, @Nullable Theme theme) {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getDrawableForDensity(resId, density, theme);
        }
        return super.getDrawableForDensity(id, density, theme);
    }

    /**
     * getAnimation and getXml use the strict lookup, which currently resolves exactly like
     * getCorrespondResId.
     */
    public XmlResourceParser getAnimation(@AnimRes int id) throws NotFoundException {
        int resId = getCorrespondResIdStrictly(id);
        if (resId > 0) {
            return this.mAppResources.getAnimation(resId);
        }
        return super.getAnimation(id);
    }

    public XmlResourceParser getXml(@XmlRes int id) throws NotFoundException {
        int resId = getCorrespondResIdStrictly(id);
        if (resId > 0) {
            return this.mAppResources.getXml(resId);
        }
        return super.getXml(id);
    }

    public int getColor(@ColorRes int id) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getColor(resId);
        }
        return super.getColor(id);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public int getColor(@ColorRes int id, @Nullable Theme theme) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getColor(resId, theme);
        }
        return super.getColor(id, theme);
    }

    public ColorStateList getColorStateList(@ColorRes int id) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getColorStateList(resId);
        }
        return super.getColorStateList(id);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public ColorStateList getColorStateList(@ColorRes int id, @Nullable Theme theme) throws NotFoundException {
        int resId = getCorrespondResId(id);
        if (resId > 0) {
            return this.mAppResources.getColorStateList(resId, theme);
        }
        return super.getColorStateList(id, theme);
    }

    /**
     * Maps a plugin id to an app id by full resource name. For example, "com.plugin:drawable/icon"
     * has package "com.plugin". Swapping in a host package "com.host" gives
     * "com.host:drawable/icon", which getIdentifier resolves, or returns 0 if the app lacks it.
     * The plugin's getResourceName throws NotFoundException for an id it does not know.
     */
    public int getCorrespondResId(int id) {
        String resName = getResourceName(id);
        Log.i(this.TAG, "getCorrespondResId first id : " + id + "-->resName:" + resName);
        if (!TextUtils.isEmpty(resName) && this.mAppResources != null) {
            // String.replace rewrites every occurrence of the package text, including any
            // occurrence inside the type or entry part of the name.
            String skinName = resName.replace(getResourcePackageName(id), ComponentContext.getPackageName());
            // Null type and package are valid here because the name already carries the full
            // "package:type/entry" form.
            int appResId = this.mAppResources.getIdentifier(skinName, null, null);
            if (appResId > 0) {
                Log.i(this.TAG, "getCorrespondResId id : " + appResId + "-->resName:" + resName + "-->skinName:" + skinName);
            }
            // Returned even when 0, so callers must treat only positive values as a hit.
            return appResId;
        }
        Log.i(this.TAG, "getCorrespondResId name : " + resName);
        return 0;
    }

    /**
     * Currently identical to getCorrespondResId.
     */
    public int getCorrespondResIdStrictly(int id) {
        return getCorrespondResId(id);
    }

    /**
     * Walks every attribute of an inflated view and re-skins the view in place, using app
     * resources for the attributes it recognises. The attribute count is re-read on each pass.
     * Attributes with other names are ignored.
     */
    public void checkSkin(String name, AttributeSet attrSet, View view) {
        int i = 0;
        while (true) {
            int count = attrSet.getAttributeCount();
            if (i < count) {
                String attName = attrSet.getAttributeName(i);
                Log.i(this.TAG, "attrName-->" + attName);
                if (attName != null) {
                    Drawable bmd;
                    if (attName.equals("background")) {
                        bmd = getResDrawable(attrSet, i, attName);
                        if (bmd != null) {
                            // setBackground exists only from API 16, so older devices use the
                            // deprecated setter.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                view.setBackgroundDrawable(bmd);
                            } else {
                                view.setBackground(bmd);
                            }
                        }
                    } else if (attName.equals("src")) {
                        bmd = getResDrawable(attrSet, i, attName);
                        // A src value is applied only to ImageView instances; on other views the
                        // mapped drawable is discarded.
                        if (bmd != null && (view instanceof ImageView)) {
                            ((ImageView) view).setImageDrawable(bmd);
                        }
                    } else if (attName.equals("textColor")) {
                        // Yields the default 0 when the attribute is a literal such as "#ff0000"
                        // rather than a reference, and the mapping is skipped in that case.
                        int resValue = attrSet.getAttributeResourceValue(i, 0);
                        int id = resValue == 0 ? 0 : getCorrespondResId(resValue);
                        Log.i(this.TAG, "attrName-->" + attName + ",appResColorId:" + id);
                        if (id > 0 && (view instanceof TextView)) {
                            ((TextView) view).setTextColor(this.mAppResources.getColor(id));
                        }
                    }
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Nullable
    private Drawable getResDrawable(AttributeSet attrSet, int i, String attName) {
        Drawable bmd = null;
        int id = 0;
        try {
            // A literal value yields 0 here, and getResourceName(0) then throws NotFoundException,
            // which the outer catch turns into a null result.
            id = attrSet.getAttributeResourceValue(i, 0);
            int appResId = getCorrespondResId(id);
            if (appResId > 0) {
                bmd = this.mAppResources.getDrawable(appResId);
                try {
                    Log.i("viewTest", "attrName-->" + attName + ",appResId:" + appResId);
                } catch (NotFoundException e) {
                    return bmd;
                }
            }
        } catch (NotFoundException e2) {
        }
        return bmd;
    }
}
