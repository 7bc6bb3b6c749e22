/*
 * The callbacks a caller implements to follow one app from download through installation; each
 * receives the DownloadInfo as it stands at that moment.
 */
package com.tencent.bs.dl.listener;

import com.tencent.bs.dl.common.DownloadInfo;

/** Callbacks of an app download: start, state changed, progress, install started, installed. */
public interface AppDownloadListener {
    void onDownloadStarted(DownloadInfo downloadInfo);

    void onDownloadStateChanged(DownloadInfo downloadInfo);

    void onDownloadProgressChanged(DownloadInfo downloadInfo);

    void onInstallStarted(DownloadInfo downloadInfo);

    void onInstalled(DownloadInfo downloadInfo);
}
