/*
 * Builds the view behind the page's web view component: a plain WebView with JavaScript turned on
 * and no other settings or clients set.
 */
package com.tencent.up.nb.component;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.hippy.uimanager.HippyViewController;

/**
 * The page's web view component.
 */
public class NBWebViewController extends HippyViewController<WebView> {
    @Override
    protected View createViewImpl(Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }
}
