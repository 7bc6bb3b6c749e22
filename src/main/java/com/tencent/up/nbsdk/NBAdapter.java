/*
 * Static entry points that forward open, close, set-activity and module-name calls to EnterManager
 * and log each call. The first three also call EnterManager.getInstance() first, which creates the
 * singleton if needed, although the methods they call are static.
 */
package com.tencent.up.nbsdk;

import android.app.Activity;

import com.tencent.up.nb.common.TLog;

public class NBAdapter {
    public static void openUrl(String url,String params,String loadType) {
        TLog.d("nbsdk_java", "enter openUrl  " + url + " params = " + params);
        EnterManager.getInstance();
        EnterManager.showMainView(url,params,loadType);
    }

    public static void closeView() {
        TLog.d("nbsdk_java", "closeView");
        EnterManager.getInstance();
        EnterManager.closeMainView();
    }

    public static void setActivity(Activity activity) {
        TLog.d("nbsdk_java", "setActivity");
        EnterManager.getInstance();
        EnterManager.setActivity(activity);
    }

    public static void setModuleName(String name) {
        TLog.d("nbsdk_java", "setModuleName " + name);
        EnterManager.setMuduleName(name);
    }
}
