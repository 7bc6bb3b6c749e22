/*
 * Chunk size by network type: 100 KiB when the name contains "wap", 512 KiB otherwise, including
 * null.
 */
package com.tencent.up.nb.update.download.util;

public class DownloadSetting {
    /** Size of one ranged chunk: small on WAP networks. */
    public static int getSplitSizeInBytes(String netType) {
        if (netType != null && netType.contains("wap")) {
            return 100 * 1024;
        }
        return 512 * 1024;
    }
}
