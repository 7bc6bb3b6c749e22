/*
 * Sub-type 2 report carrying only the common DownloadInfo fields and the timestamp.
 */
package com.tencent.bs.dl.report;

public final class SimpleReport extends BaseReport {
    @Override
    protected final int getSubType() {
        return 2;
    }

    @Override
    public final String getData() {
        return buildCommonFields().toString();
    }
}
