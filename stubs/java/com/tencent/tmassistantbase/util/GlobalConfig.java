/* Stand-in for the assistant base SDK's GlobalConfig (outside code): storage path, debug flag, environment. */
package com.tencent.tmassistantbase.util;

import android.content.Context;

import java.io.File;

public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    public boolean debugMode = false;
    public int environment = 0;
    private String storagePath;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        File dir = new File(context.getFilesDir(), "tmassistant");
        dir.mkdirs();
        storagePath = dir.getAbsolutePath();
    }

    public String getStoragePath() {
        return storagePath;
    }
}
