/*
 * Adds three numbers to the common report fields, each after a "|". For 2048 bytes in 4 seconds at
 * 512 bytes/s the tail is "|2048|4|512".
 */
package com.tencent.bs.dl.report;

/** Report of a finished download: the common fields, then size, seconds taken and bytes per second. */
public final class CompleteReport extends BaseReport {
    public long downloadedSize;
    public long elapsedSecs;
    public long averageSpeed;

    @Override
    protected final int getSubType() {
        return 4;
    }

    @Override
    public final String getData() {
        return buildCommonFields().append("|").append(downloadedSize).append("|").append(elapsedSecs)
                .append("|").append(averageSpeed).toString();
    }
}
