/*
 * Defines the callbacks a download's workers and probes use to report a response's total length,
 * add a fetched section, fetch a target's ranges again, and check whether the task has stopped.
 */
package com.tencent.sdk.download.task;

import com.tencent.download.task.TaskSegment;
import com.tencent.net.dns.DnsTarget;
import com.tencent.sdk.download.probe.DownloadTask;

/**
 * The task as its workers and probes see it.
 */
public interface TaskHost {
	/** A response reported this total length. */
	void updateLength(long length);

	/** Adds a probe's section to the download, false when too much is downloaded already. */
	boolean allocateSegment(TaskSegment section, DownloadTask probe);

	/** Adds the ranges fetched from a target again, since its probe found other bytes there. */
	void allocateTarget(DnsTarget target, DownloadTask probe);

	boolean isStopped();
}
