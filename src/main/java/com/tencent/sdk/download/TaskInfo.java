/*
 * Immutable snapshot of one stored task row, holding its source, save location, progress and host
 * and silence flags.
 */
package com.tencent.sdk.download;

import com.tencent.downloader.engine.Priority;

/**
 * One row of the task databases.
 */
public final class TaskInfo {
	public final String taskId;
	public final int type;
	public final long knownSize;
	public final DownloadListener category;
	public final Priority priority;
	public final String url;
	public final String dir;
	public final String name;
	/**
	 * An enum here, while the stored column holds its ordinal.
	 */
	public final TaskStatus2 status;
	public final long totalLen;
	public final long rcvLen;
	public final int percent;
	public final long lastModifyTime;
	public final String createHost;
	public final String permissionHosts;
	/**
	 * These flags stay ints exactly as they are passed in and are not turned into booleans.
	 */
	public final int isAllowSilenceDown;
	public final int isAllowRelayDown;
	public final int isDownedBySilence;

	/**
	 * saveDir and saveName are stored as dir and name. Every value is kept as given with no check,
	 * so nulls and inconsistent sizes pass through unchanged.
	 */
	public TaskInfo(String taskId, int type, long knownSize, DownloadListener category, Priority priority, String url,
			String saveDir, String saveName, TaskStatus2 status, long totalLen, long rcvLen, int percent,
			long lastModifyTime, String createHost, String permissionHosts, int isAllowSilenceDown,
			int isAllowRelayDown, int isDownedBySilence) {
		this.taskId = taskId;
		this.type = type;
		this.knownSize = knownSize;
		this.category = category;
		this.priority = priority;
		this.url = url;
		this.dir = saveDir;
		this.name = saveName;
		this.status = status;
		this.totalLen = totalLen;
		this.rcvLen = rcvLen;
		this.percent = percent;
		this.lastModifyTime = lastModifyTime;
		this.createHost = createHost;
		this.permissionHosts = permissionHosts;
		this.isAllowSilenceDown = isAllowSilenceDown;
		this.isAllowRelayDown = isAllowRelayDown;
		this.isDownedBySilence = isDownedBySilence;
	}
}
