package com.tencent.download.task;

import com.tencent.sdk.base.util.OpResult;
import com.tencent.sdk.download.engine.worker.DownloadWorker;
import com.tencent.net.dns.DnsTarget;

public abstract interface TaskController
{

	public abstract OpResult createTask(
			final DownloadWorker task,
			final DnsTarget dnsTarget, final String url,
			final long length, final boolean flag,
			final String extra1, final String extra2,
			final String extra3, final String extra4);

	public abstract TaskSegment getTaskInfo(DownloadWorker task);

	public abstract boolean isReady();

	public abstract void pauseTask(DownloadWorker task);

	public abstract void resumeTask(DownloadWorker task);

	public abstract boolean writeBlock(DownloadWorker task,
			long offset, byte[] data, int length,
			boolean flag);
}
