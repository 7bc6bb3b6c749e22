/*
 * Builds a plain WebView from the launch intent's extras. If "url" is empty it finishes at once.
 * Otherwise it sets the orientation, an optional background colour and JavaScript, then loads the
 * page. Back steps through the page history before it closes the activity. finish can bring the
 * game's activity to the front.
 */
package com.tencent.slugsdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-game web page opened by WebViewLauncher: shows "url" in a WebView, in the orientation given
 * by "supportedOrientations" (1 portrait, 2 landscape, else any) on the "webviewBackground"
 * colour. When "finishShouldSendMsgToGame" is set, closing brings "className" (the game) back.
 */
public class X5WebViewActivity extends Activity {
    private static final String TAG = "X5WebViewActivity";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        String url = it.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "no url");
            finish();
            return;
        }
        // Example: 2 gives sensor landscape, while 0, the default when the extra is missing,
        // leaves the orientation unspecified.
        int orientation = it.getIntExtra("supportedOrientations", 0);
        setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        webView = new WebView(this);
        String background = it.getStringExtra("webviewBackground");
        if (!TextUtils.isEmpty(background)) {
            try {
                // Color.parseColor accepts forms such as #RRGGBB or a colour name; any other text
                // throws, and the default background stays.
                webView.setBackgroundColor(Color.parseColor(background));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "bad webviewBackground " + background);
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Log.i(TAG, "open " + url + " platform=" + it.getIntExtra("platform", 0) + " wxInstalled=" + it.getBooleanExtra("isWXInstalled", false));
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // webView is null when onCreate returned early because the url was missing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        String className = getIntent().getStringExtra("className");
        if (getIntent().getBooleanExtra("finishShouldSendMsgToGame", false) && !TextUtils.isEmpty(className)) {
            // This also runs when onCreate finishes for a missing url.
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings the game's existing instance forward instead
            // of creating a new one.
            startActivity(new Intent().setClassName(this, className).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }
}
