/*
 * Reads the archive at a download's savePath and copies its package name and version code into the
 * DownloadInfo. It then saves the record through DownloadInfoManager, which stamps lastSaveTime.
 * SdkContext.init must have run; otherwise the null context throws inside the try and only a log
 * line results.
 */
package com.tencent.bs.dl.post;

import android.content.pm.PackageInfo;

import com.tencent.bs.SdkContext;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.common.DownloadInfoManager;
import com.tencent.bs.util.Logger2;

/** After a verified download: takes the package name and version from the downloaded APK. */
public class PostProcessor {
    private static volatile PostProcessor instance;

    public static PostProcessor getInstance() {
        if (instance == null) {
            synchronized (PostProcessor.class) {
                if (instance == null) {
                    instance = new PostProcessor();
                }
            }
        }
        return instance;
    }

    public void process(DownloadInfo info) {
        try {
            PackageInfo pkg = SdkContext.getInstance().getContext().getPackageManager()
                    .getPackageArchiveInfo(info.savePath, 0);
            // getPackageArchiveInfo returns null for a file that is not a readable APK; the info
            // is then left unchanged and unsaved.
            if (pkg == null) {
                Logger2.w("PostProcessor_", "not an apk: " + info.savePath);
                return;
            }
            info.packageName = pkg.packageName;
            info.versionCode = pkg.versionCode;
            DownloadInfoManager.getInstance().save(info);
        } catch (Exception e) {
            Logger2.e("PostProcessor_", "process " + e);
        }
    }
}
