/* Stand-in for the assistant base SDK's TMAssistantDownloadTaskInfo (outside code): a download's url and state. */
package com.tencent.tmassistantbase.aidl;

public class TMAssistantDownloadTaskInfo {
    public static final int STATE_DOWNLOADING = 2, STATE_PAUSED = 3, STATE_SUCCEED = 4, STATE_FAILED = 5;
    public final String url;
    public final int state;

    public TMAssistantDownloadTaskInfo(String url, int state) {
        this.url = url;
        this.state = state;
    }
}
