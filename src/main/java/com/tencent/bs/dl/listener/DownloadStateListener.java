/*
 * Callbacks for download task state changes, each given the task's DownloadInfo.
 */
package com.tencent.bs.dl.listener;

import com.tencent.bs.dl.common.DownloadInfo;

public interface DownloadStateListener {
    void onTaskStarted(DownloadInfo downloadInfo);

    void onTaskPaused(DownloadInfo downloadInfo);

    void onTaskDetected(DownloadInfo downloadInfo);

    void onTaskFailed(DownloadInfo downloadInfo);

    void onTaskReceived(DownloadInfo downloadInfo);
}
