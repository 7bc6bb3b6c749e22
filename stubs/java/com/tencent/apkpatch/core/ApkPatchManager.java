/* Stand-in for the APK patch library's ApkPatchManager (outside code): settings and the task runner. */
package com.tencent.apkpatch.core;

import android.content.Context;

public class ApkPatchManager {
    private static final ApkPatchManager INSTANCE = new ApkPatchManager();
    private final PatchTaskManager taskManager = new PatchTaskManager();
    private Context context;
    private String storagePath;
    private boolean debugMode;
    private boolean logEnabled;

    public static ApkPatchManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setLogEnabled(boolean enabled, boolean toFile) {
        this.logEnabled = enabled;
    }

    public void startTask(PatchTask task) {
        taskManager.add(task);
    }
}
