/*
 * Listener for one download's lifecycle, from start through size detection and received data to a
 * pause, a failure or success.
 */
package com.tencent.sdk.download;

import com.tencent.sdk.download.engine.DownloadTask;

/**
 * Events of one download, called on the task's own thread.
 */
public interface ResultCallback {
	void onStarted(DownloadTask task);

	void onDetected(DownloadTask task);

	void onReceived(DownloadTask task);

	void onPaused(DownloadTask task);

	void onFailed(DownloadTask task);

	void onSucceed(DownloadTask task);
}
