/*
 * Builds the download directory path, on external storage when it is writable and under the app's
 * files directory otherwise.
 */
package com.tencent.bs.dl.storage;

import android.content.Context;
import android.os.Environment;

import com.tencent.bs.SdkContext;
import com.tencent.bs.util.FileUtils;

public final class DownloadDirs {
    private static final String[] INVALID_CHARS = {
            "?", "*", " ", "$", "&", "@", "#", "<", ">", "|", ":", "/", "\\", "\""};

    /*
     * 获取下载存放路径
     */
    public static String getDownloadDir() {
        String strPath = null;
        Context context = SdkContext.getInstance().getContext();
        // With no SDK context, the result is null, so callers must handle a null path.
        if (context == null) {
            return null;
        }

        if (FileUtils.isExternalStorageWritable()) {
            strPath = "/tencent/bssdk/";
            // Example: package com.example.app with storage root /storage/emulated/0 gives
            // /storage/emulated/0/tencent/bssdk//download/com.example.app.
            strPath = strPath + "/download/" + context.getPackageName();
            strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + strPath;
        } else {
            strPath = context.getFilesDir().getAbsolutePath() + "/bssdk/download/";
        }
        return strPath;
    }
}
