/*
 * Static checks used around a download: url validity, the .apk file ending, free space, and the
 * current network type taken from GlobalUtil.
 */
package com.tencent.up.nb.update.download;

import android.text.TextUtils;

import com.tencent.up.nb.update.download.util.GlobalUtil;

import java.io.File;
import java.net.URL;

public class DownloadHelper {
    /** A file saved under a name without the .apk ending gets it. */
    public static String renameAPKFileName(String fileName) {
        if (fileName == null || fileName.endsWith(".apk")) {
            return fileName;
        }
        return fileName + ".apk";
    }

    public static boolean isValidURL(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        try {
            new URL(correctURL(url));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String correctURL(String url) {
        return url.trim().replace(" ", "%20");
    }

    public static String getNetStatus() {
        return GlobalUtil.getNetStatus();
    }

    public static boolean isSpaceEnough(String dir, long bytes) {
        if (dir == null) {
            return false;
        }
        // Needs strictly more usable bytes than asked; a folder that does not exist reports 0
        // usable bytes and so fails.
        return new File(dir).getUsableSpace() > bytes;
    }
}
