/*
 * Models an inclusive byte range and renders it as the value of a Range header.
 */
package com.tencent.sdk.download.engine.http;

/**
 * Byte ranges of HTTP Range requests.
 */
public final class HttpRange {
	private HttpRange() {
	}

	/** Bytes start to endInclusive. */
	public static final class Range {
		public final long start;
		public final long end;

		public Range(long start, long endInclusive) {
			this.start = start;
			this.end = endInclusive;
		}

		public String header() {
			// Both ends are inclusive; for example, start 0 and end 1023 give "bytes=0-1023",
			// which is 1024 bytes.
			return "bytes=" + start + "-" + end;
		}
	}
}
