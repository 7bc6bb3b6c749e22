package com.tencent.download.task;

import com.tencent.sdk.common.net.HttpRequest;
import com.tencent.net.dns.DnsTarget;

public abstract interface TaskController
{

	public abstract HttpRequest createTask(
			final DownloadTask task,
			final DnsTarget dnsTarget, final String url,
			final long length, final boolean flag,
			final String extra1, final String extra2,
			final String extra3, final String extra4);

	public abstract TaskSegment getTaskInfo(DownloadTask task);

	public abstract boolean isReady();

	public abstract void pauseTask(DownloadTask task);

	public abstract void resumeTask(DownloadTask task);

	public abstract boolean writeBlock(DownloadTask task,
			long offset, byte[] data, int length,
			boolean flag);
}
