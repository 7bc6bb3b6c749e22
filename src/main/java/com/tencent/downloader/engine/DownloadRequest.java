/*
 * Tracks which byte ranges of a download each worker covers and shares them out. nextSegment does
 * the scheduling: it first hands out one open-ended segment, and once totalLength is known it
 * hands out free unfinished segments or splits the largest running one in half. Sums over the
 * segments give the written and received byte counts, and serialize plus the constructor persist
 * the table between runs. Every method that touches the segments synchronizes on the instance.
 * handedOut lives only in memory, so after a reload every unfinished segment counts as free.
 */
package com.tencent.downloader.engine;

import android.text.TextUtils;

import com.tencent.download.task.TaskSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Resume state of one download and its segment table. serialize() gives the config file's text
 * and the constructor reads it back ("" for a fresh download):
 * totalLength|lastModified|dataSize|savedBytes|position|percent|etag|md5|seg;seg;...
 */
public final class DownloadRequest {
	/** A running segment is split only when both halves get at least this many bytes. */
	static final long MIN_SPLIT = 128 * 1024;

	/**
	 * valid is true for a fresh download. A parsed one needs exactly nine fields and at least one
	 * enabled segment, and any parse error makes it false.
	 */
	public boolean valid;
	public long totalLength, lastModified, dataSize, savedBytes, position;
	public int percent;
	public int httpCode = -1;
	private String etag = "", contentMd5 = "";
	private final List<TaskSegment> segments = new ArrayList<TaskSegment>();
	/** Segments handed to a worker in this run. */
	private final Set<TaskSegment> handedOut = Collections.newSetFromMap(new IdentityHashMap<TaskSegment, Boolean>());

	public DownloadRequest(String serialized) {
		if (TextUtils.isEmpty(serialized)) {
			valid = true;
			return;
		}
		try {
			// The -1 limit keeps trailing empty fields, so "10|0|0|0|0|0|||a" still splits into
			// nine fields, with an empty etag and md5.
			String[] f = serialized.split("\\|", -1);
			totalLength = Long.parseLong(f[0]);
			lastModified = Long.parseLong(f[1]);
			dataSize = Long.parseLong(f[2]);
			savedBytes = Long.parseLong(f[3]);
			position = Long.parseLong(f[4]);
			percent = Integer.parseInt(f[5]);
			etag = f[6];
			contentMd5 = f[7];
			// Segments whose enabled flag is false are dropped, so the next serialize leaves them
			// out too.
			for (String rec : f[8].split(";")) {
				TaskSegment seg = new TaskSegment(this, rec);
				if (seg.enabled) {
					segments.add(seg);
				}
			}
			// More than nine fields makes the state invalid even though the first nine parsed.
			// Fewer than nine throws on a missing index and lands in the catch.
			valid = f.length == 9 && segments.size() > 0;
		} catch (Exception e) {
			valid = false;
		}
	}

	public synchronized String serialize() {
		StringBuilder sb = new StringBuilder();
		// The setters strip '|' from etag and md5, so those two values cannot shift the fields on
		// reload.
		sb.append(totalLength).append('|').append(lastModified).append('|').append(dataSize).append('|')
				.append(savedBytes).append('|').append(position).append('|').append(percent).append('|')
				.append(etag).append('|').append(contentMd5).append('|');
		for (int i = 0; i < segments.size(); i++) {
			// Records are separated by ';', and the constructor hands each one back to
			// TaskSegment(this, rec).
			sb.append(i > 0 ? ";" : "").append(segments.get(i).toRecord());
		}
		return sb.toString();
	}

	private long end(TaskSegment s) {
		// A segment totalLength of -1 means the segment runs to the end of the file, so the
		// request's totalLength is its end. Otherwise the segment's totalLength is its end offset,
		// not a length, as the split in nextSegment shows.
		return s.totalLength == -1 ? totalLength : s.totalLength;
	}

	/** Bytes written to the file. */
	public synchronized long getDownloadedSize() {
		long sum = 0;
		for (TaskSegment s : segments) {
			// endPos - startPos is the count of written bytes. For example, a segment starting at
			// 1000 with endPos 1500 adds 500.
			sum += s.endPos - s.startPos;
		}
		return sum;
	}

	/** Bytes received from the network, written or not. */
	public synchronized long readLength() {
		long sum = 0;
		for (TaskSegment s : segments) {
			// Uses currentPos rather than endPos, so the result can be larger than
			// getDownloadedSize.
			sum += s.currentPos - s.startPos;
		}
		return sum;
	}

	public synchronized boolean isFull() {
		// Compares received bytes, not written ones. While the length is unknown (0 or less) the
		// result is false.
		return totalLength > 0 && readLength() >= totalLength;
	}

	public synchronized TaskSegment getSegment(int threadId) {
		for (TaskSegment s : segments) {
			// Returns the first match. claimSegment gives each new segment an id above all ids in
			// the table, so the ids it hands out do not repeat.
			if (s.threadId == threadId) {
				return s;
			}
		}
		return null;
	}

	public synchronized boolean hasSegment(TaskSegment seg) {
		for (TaskSegment s : segments) {
			// Identity decides, not equals, the same as in the handedOut set.
			if (s == seg) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addSegment(TaskSegment seg) {
		segments.add(seg);
	}

	/** Gives a new segment its ids; false when it has them already. */
	public synchronized boolean claimSegment(TaskSegment seg) {
		// -1 in either field marks a segment that has no ids yet.
		if (seg.threadId != -1 || seg.segmentId != -1) {
			return false;
		}
		int id = 0;
		for (TaskSegment s : segments) {
			// The new id is one above the largest thread or segment id in the table. For example,
			// ids 0 and 3 give 4, and an empty table gives 0.
			id = Math.max(id, Math.max(s.threadId, s.segmentId) + 1);
		}
		seg.threadId = id;
		seg.segmentId = id;
		return true;
	}

	/**
	 * The next range for a worker: before the length is known the whole file (again when the
	 * worker holding it gave it up); then an unfinished segment no worker holds, else the second
	 * half of the largest running one; null when nothing is left to share.
	 */
	public synchronized TaskSegment nextSegment() {
		if (segments.isEmpty()) {
			// The last argument, -1, leaves the first segment open up to the end of the file.
			TaskSegment first = add(new TaskSegment(this, 0, 0, 0, -1));
			// Ids are given only when the length is known. Otherwise the segment keeps its -1 ids,
			// so a later claimSegment can still assign them.
			if (totalLength > 0) {
				claimSegment(first);
			}
			return handOut(first);
		}
		// Without a length the range cannot be split. The first segment is handed out again only
		// after its worker has paused it.
		if (totalLength <= 0) {
			TaskSegment first = segments.get(0);
			return first.paused ? handOut(first) : null;
		}
		TaskSegment largest = null;
		for (TaskSegment s : segments) {
			// Finished segments are skipped; for example, currentPos 5000 with an end of 5000 is
			// done.
			if (s.currentPos >= end(s)) {
				continue;
			}
			// A free segment wins over a split. That is one no worker took in this run, such as
			// one reloaded from the config, or one whose worker paused.
			if (!handedOut.contains(s) || s.paused) {
				return handOut(s);
			}
			if (largest == null || end(s) - s.currentPos > end(largest) - largest.currentPos) {
				largest = s;
			}
		}
		// A split needs at least 2 * MIN_SPLIT, that is 262144 bytes, left so each half gets
		// 131072. With 300000 bytes left the segment splits; with 200000 it does not and the
		// result is null.
		if (largest == null || end(largest) - largest.currentPos < 2 * MIN_SPLIT) {
			return null;
		}
		long end = end(largest);
		// For example, currentPos 1000000 and end 2000000 give mid 1500000. The running segment is
		// cut back to end at 1500000, and the new one covers 1500000 to 2000000.
		long mid = largest.currentPos + (end - largest.currentPos) / 2;
		// The running segment is shrunk before the new one is added, under the same lock, so the
		// two ranges never overlap.
		largest.totalLength = mid;
		TaskSegment seg = add(new TaskSegment(this, mid, mid, mid, end));
		claimSegment(seg);
		return handOut(seg);
	}

	private TaskSegment add(TaskSegment seg) {
		segments.add(seg);
		return seg;
	}

	private TaskSegment handOut(TaskSegment seg) {
		// Clearing paused and recording the segment as handed out keeps a later call from giving
		// the same segment to a second worker.
		seg.paused = false;
		handedOut.add(seg);
		return seg;
	}

	public synchronized void updateProgress(long position, int percent) {
		// Stored as given, for serialize; nothing here checks these values against the segments.
		this.position = position;
		this.percent = percent;
	}

	public void setEtag(String etag) {
		// '|' is removed because it separates the serialized fields, and null becomes "".
		// setContentMd5 does the same for md5.
		this.etag = etag == null ? "" : etag.replace("|", "");
	}

	public void setContentMd5(String md5) {
		this.contentMd5 = md5 == null ? "" : md5.replace("|", "");
	}

	public int getHttpCode() {
		return httpCode;
	}
}
