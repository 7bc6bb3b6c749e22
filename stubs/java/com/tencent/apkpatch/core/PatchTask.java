/* Stand-in for the APK patch library's PatchTask (outside code): old APK + patch file -> new APK. */
package com.tencent.apkpatch.core;

import com.tencent.apkpatch.core.data.PatchFileInfo;

public class PatchTask {
    /** The algorithm this stand-in applies: a bsdiff (BSDIFF40) patch. */
    public static final byte ALGORITHM_BSDIFF = 1;
    public static final int STATE_WAITING = 0, STATE_RUNNING = 1, STATE_SUCCEED = 2, STATE_FAILED = 3;

    public final String url;
    public final String oldApkPath;
    public final PatchFileInfo patchFileInfo;
    public final String newApkPath;
    public final byte algorithm;
    public final Object extra;
    public volatile int state = STATE_WAITING;
    public volatile String error;

    public PatchTask(String url, String oldApkPath, PatchFileInfo patchFileInfo, String newApkPath,
                     byte algorithm, Object extra) {
        this.url = url;
        this.oldApkPath = oldApkPath;
        this.patchFileInfo = patchFileInfo;
        this.newApkPath = newApkPath;
        this.algorithm = algorithm;
        this.extra = extra;
    }
}
