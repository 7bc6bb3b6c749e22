/*
 * Opens the in-game community page by starting X5WebViewActivity with an intent that carries the
 * URL, orientation, app ids and display options. Three shorter overloads each fill in one or more
 * defaults and delegate down the chain to the full method, and any exception while building or
 * starting the intent is logged and the launch is dropped.
 */
package com.tencent.slugsdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

public class WebViewLauncher {


  public static void openInGameCommunity(Activity activity, String url, int orientation, String qqAppid, String wxAppid, String className, boolean finishShouldSendMsgToGame, String webviewBackground, String gdtAppid) {
    try {
      Log.i("X5WebViewAdapter", "openIngameCommunityByUrl, url:" + url + ";supportedOrientations:" + orientation + ";qqAppid:" + qqAppid + ";wxAppid:" + wxAppid + ";gdtAppid:" + gdtAppid);
      Intent it = new Intent();
      it.setClass(activity, X5WebViewActivity.class);
      // Stays false unless the package lookup below returns info; a missing package throws
      // NameNotFoundException and leaves it false.
      boolean wxInstalled = false;

      try {
        wxInstalled = (activity.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null);
        Log.i("X5WebViewAdapter", "wxInstalled:" + wxInstalled);
      } catch (final PackageManager.NameNotFoundException e) {
        Log.e("X5WebViewAdapter", "NameNotFoundException:" + e.getMessage());
      } catch (Exception ex) {
        Log.e("X5WebViewAdapter", ex.getMessage());
      }
      it.putExtra("isWXInstalled", wxInstalled);
      LoginRet loginRet = new LoginRet();
      // Fills the empty LoginRet from the stored login record; only its platform field is
      // forwarded to the activity.
      WGPlatform.WGGetLoginRecord(loginRet);
      it.putExtra("gdtAppid", gdtAppid);
      it.putExtra("platform", loginRet.platform);
      it.putExtra("supportedOrientations", orientation);
      it.putExtra("qqAppid", qqAppid);
      it.putExtra("wxAppid", wxAppid);
      it.putExtra("className", className);
      it.putExtra("finishShouldSendMsgToGame", finishShouldSendMsgToGame);
      // The URL is rewritten by the platform before it is stored, so the activity receives the
      // encoded form, not the caller's raw string.
      url = WGPlatform.WGGetEncodeUrl(url);
      it.putExtra("url", url);
      it.putExtra("webviewBackground", webviewBackground);
      activity.startActivity(it);
    } catch (Exception e) {
      Log.e("X5WebViewAdapter", e.getMessage());
    }
  }

  public static void openInGameCommunityWithBackground(Activity activity, String url, int supportedOrientations, String qqAppid, String wxAppid, String className, boolean finishShouldSendMsgToGame, String webviewBackground) {
    WebViewLauncher.openInGameCommunity(activity, url, supportedOrientations, qqAppid, wxAppid, className, finishShouldSendMsgToGame, webviewBackground, null);
  }

  public static void openInGameCommunityNoBackground(Activity activity, String url, int supportedOrientations, String qqAppid, String wxAppid, String className, boolean finishShouldSendMsgToGame) {
    WebViewLauncher.openInGameCommunityWithBackground(activity, url, supportedOrientations, qqAppid, wxAppid, className, finishShouldSendMsgToGame, "");
  }

  public static void openInGameCommunityDefault(Activity activity, String url, int supportedOrientations, String qqAppid, String wxAppid) {
    // Passes an empty className and false for finishShouldSendMsgToGame, then the chain adds an
    // empty background and a null gdtAppid.
    WebViewLauncher.openInGameCommunityNoBackground(activity, url, supportedOrientations, qqAppid, wxAppid, "", false);
  }
}
