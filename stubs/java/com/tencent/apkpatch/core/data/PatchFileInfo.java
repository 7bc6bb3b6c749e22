/* Stand-in for the APK patch library's PatchFileInfo (outside code): a patch file and how much of it is there. */
package com.tencent.apkpatch.core.data;

public class PatchFileInfo {
    public final String path;
    public volatile long receivedLength;
    public volatile long totalLength;

    public PatchFileInfo(String path) {
        this.path = path;
    }

    public void setLength(long receivedLength, long totalLength) {
        this.receivedLength = receivedLength;
        this.totalLength = totalLength;
    }
}
