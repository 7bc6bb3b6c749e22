/*
 * Mutable record of one download, filled by its creator and updated by the task as data arrives.
 * The temp file is the final name plus ".tmp", and progress is kept as received bytes against
 * total bytes.
 */
package com.tencent.up.nb.update.download.data;

import java.util.Map;

/**
 * One download: url and redirect chain, files, sizes, status (2 running, 3 paused, 4 done,
 * 5 failed), error code and retry counts.
 */
public class DownloadInfo {
    /**
     * With a limit of 3, retries are allowed while mRetryCnt is 0, 1 or 2.
     */
    public static final int MAX_RETRY = 3;

    public String mURL;
    public String mRequestURL;
    public String mJumpURL;
    public String mContentType = "";
    public String mFileName;
    public String mTempFileName;
    public String mNetType;
    public int mPriority;
    public int mDownloadFailedErrCode;
    public int mRetryCnt;
    public int mRedirectCnt;
    public int mStatus;
    public boolean mTaskIsRunning;
    public long mStartTime;
    public long mTotalBytes;
    public long mReceivedBytes;
    public Map<String, String> mHeaderParams;

    public DownloadInfo(String url, String fileName) {
        mURL = url;
        mRequestURL = url;
        mFileName = fileName;
        mTempFileName = fileName + ".tmp";
    }

    public void pauseDownload() {
        updateStatus(3);
    }

    public void updateStatus(int status) {
        mStatus = status;
    }

    /**
     * False while the total is unknown (0 or less), so a download without a size never counts as
     * complete here.
     */
    public boolean hasReceivedAllDataBytes() {
        return mTotalBytes > 0 && mReceivedBytes == mTotalBytes;
    }

    public boolean hasRetryChance() {
        return mRetryCnt < MAX_RETRY;
    }

    /** A total of 0 or less starts the file over. */
    public void setTotalSize(long totalBytes) {
        mTotalBytes = totalBytes;
        // For example, setTotalSize(-1) after 1000 resumed bytes sets mReceivedBytes back to 0.
        if (totalBytes <= 0) {
            mReceivedBytes = 0;
        }
    }

    public void updateReceivedSize(long delta) {
        // delta is added as given; nothing here caps the sum at mTotalBytes.
        mReceivedBytes += delta;
    }
}
