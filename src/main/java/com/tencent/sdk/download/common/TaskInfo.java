/*
 * Read-only view of a running task for reports and listeners. It covers sizes and progress,
 * source, referer and session, errors, speed, retries, redirects and hijack counters, together
 * with the task's category, priority and attachment.
 */
package com.tencent.sdk.download.common;

import com.tencent.downloader.engine.Priority;
import com.tencent.sdk.download.DownloadListener;

/**
 * What a running task tells about itself: sizes, progress, source and errors.
 */
public interface TaskInfo {
	long getTotalSize();

	long getDownloadedLength();

	int getProgressPercent();

	boolean isDeleted();

	long getLastModified();

	int getResponseCode();

	String getEtag();

	String getSourceUrl();

	DownloadListener getCategory();

	Priority getPriority();

	Object getAttachment();

	String getTargetPath();

	int getErrorCode();

	String getErrorMessage();

	long getDataSize();

	int getSpeedPerSecond();

	long getKnownSize();

	int getRetryCount();

	boolean wasPausedByNetwork();

	String getReferer();

	String getSessionTag();

	int getRedirectCount();

	int getHijackCount();

	int getHijackSize();
}
