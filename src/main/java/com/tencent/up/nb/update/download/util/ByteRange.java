/*
 * Parses Content-Range headers: parseContentRange gives the start and end of the range, and
 * getTotalSize gives the total on its own.
 */
package com.tencent.up.nb.update.download.util;

/**
 * A Content-Range "bytes start-end/total".
 */
public class ByteRange {
    private final long mStart;
    private final long mEnd;

    public ByteRange(long start, long end) {
        mStart = start;
        mEnd = end;
    }

    public long getStart() {
        return mStart;
    }

    public static ByteRange parseContentRange(String contentRange) {
        // Trims the header, drops the "bytes" unit and splits at '-' and '/': "bytes 100-199/1000"
        // gives start 100 and end 199. A header without '-' or '/', or with "*" as the range,
        // makes substring or parseLong throw.
        String range = contentRange.trim().substring("bytes".length()).trim();
        int dash = range.indexOf('-');
        int slash = range.indexOf('/');
        return new ByteRange(Long.parseLong(range.substring(0, dash).trim()), Long.parseLong(range.substring(dash + 1, slash).trim()));
    }

    /** The total after "/", or -1 when missing or unknown ("*"). */
    public static long getTotalSize(String contentRange) {
        if (contentRange == null || contentRange.indexOf('/') < 0) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
