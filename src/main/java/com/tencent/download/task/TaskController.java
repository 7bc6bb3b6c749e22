/*
 * Operations a download task gives its DownloadWorker threads. A worker reports the server
 * response metadata, takes the next segment, writes received blocks with an end-of-data flag, can
 * give up its segment and reports when it ends. isReady reports the task's readiness.
 */
package com.tencent.download.task;

import com.tencent.sdk.base.util.OpResult;
import com.tencent.sdk.download.engine.worker.DownloadWorker;
import com.tencent.net.dns.DnsTarget;

public abstract interface TaskController
{

	public abstract OpResult acceptResponse(
			final DownloadWorker worker,
			final DnsTarget target, final String address,
			final long length, final boolean rangeSupported,
			final String etag, final String contentMd5,
			final String mimeType, final String contentDisposition);

	public abstract TaskSegment nextSegment(DownloadWorker worker);

	public abstract boolean isReady();

	public abstract void giveUpSegment(DownloadWorker worker);

	public abstract void workerEnded(DownloadWorker worker);

	public abstract boolean writeBlock(DownloadWorker worker,
			long offset, byte[] data, int length,
			boolean endOfData);
}
