/*
 * Accumulates the timing and write-back totals of one task run; the engine sets the public fields
 * directly.
 */
package com.tencent.sdk.download.engine;

import android.os.SystemClock;

/**
 * Times of one run: when it started, when data was last flushed and completed, and what the
 * write-back passes saved.
 */
public final class ProgressTracker {
	final DownloadTask task;
	public long startElapsed, lastFlushMillis, lastCompleteMillis;
	public long savedBytes;
	public long saveMillis;

	public ProgressTracker(DownloadTask task) {
		this.task = task;
	}

	/** One write-back pass saved bytes in ms. */
	public synchronized void record(int bytes, int ms) {
		savedBytes += bytes;
		saveMillis += ms;
	}

	/** Milliseconds since the run started. */
	public long getElapsed() {
		// Uses the elapsed-realtime clock, which keeps counting through deep sleep and ignores
		// wall-clock changes. startElapsed must come from the same clock.
		return SystemClock.elapsedRealtime() - startElapsed;
	}
}
