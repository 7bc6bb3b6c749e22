/*
 * Byte range of a download handled by one thread and segment id. The persisted form is a
 * comma-separated record "threadId,segmentId,startPos,endPos,totalLength". currentPos is not
 * stored; it is restored as endPos when a record is parsed.
 */
package com.tencent.download.task;

import com.tencent.downloader.engine.DownloadRequest;

public final class TaskSegment {
	private static String FIELD_SEPARATOR = ",";
	private static String RECORD_SEPARATOR = ";";

	public boolean enabled = true;
	public int threadId = -1;
	public int segmentId = -1;
	public volatile boolean paused = false;
	public DownloadRequest owner;
	public volatile long startPos;
	public volatile long totalLength;
	public volatile long endPos;
	public volatile long currentPos;

	public TaskSegment(DownloadRequest owner, long startPos, long endPos,
			long currentPos, long totalLength) {
		this.owner = owner;
		this.startPos = startPos;
		this.totalLength = totalLength;
		this.endPos = endPos;
		// currentPos is never below endPos: endPos 500 with currentPos 300 gives 500.
		this.currentPos = Math.max(endPos, currentPos);
	}

	public TaskSegment(DownloadRequest owner, String record) {
		this.owner = owner;
		String[] temp = record.split(FIELD_SEPARATOR);
		// Any field count other than five yields a disabled segment. A non-numeric field throws
		// NumberFormatException instead.
		if (temp != null && temp.length == 5) {
			this.threadId = Integer.valueOf(temp[0]);
			this.segmentId = Integer.valueOf(temp[1]);
			this.startPos = Long.valueOf(temp[2]);
			this.endPos = Long.valueOf(temp[3]);
			this.currentPos = this.endPos;
			this.totalLength = Long.valueOf(temp[4]);
		} else {
			this.enabled = false;
		}
	}

	public long remainingLength(long defaultTotalLength) {
		// totalLength -1 means unknown and uses the default: default 1000 with currentPos 400
		// gives 600.
		long realTotalLength = totalLength != -1 ? totalLength
				: defaultTotalLength;
		return realTotalLength - currentPos;
	}

	public String toRecord() {
		StringBuilder sBuilder = new StringBuilder();
		// Field order must match the parsing constructor so a record round-trips.
		sBuilder.append(threadId).append(FIELD_SEPARATOR);
		sBuilder.append(segmentId).append(FIELD_SEPARATOR);
		sBuilder.append(startPos).append(FIELD_SEPARATOR);
		sBuilder.append(endPos).append(FIELD_SEPARATOR);
		sBuilder.append(totalLength);
		return sBuilder.toString();
	}

	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("[");
		sBuilder.append(threadId).append(FIELD_SEPARATOR);
		sBuilder.append(segmentId).append(FIELD_SEPARATOR);
		sBuilder.append(startPos).append(FIELD_SEPARATOR);
		sBuilder.append(endPos).append(FIELD_SEPARATOR);
		sBuilder.append(currentPos).append(FIELD_SEPARATOR);
		sBuilder.append(totalLength).append("]");
		return sBuilder.toString();
	}
}
