/*
 * Sub-type 3 report: the common DownloadInfo fields followed by one code field.
 */
package com.tencent.bs.dl.report;

public final class ReportWithCode extends BaseReport {
    public int code;

    @Override
    protected final int getSubType() {
        return 3;
    }

    @Override
    public final String getData() {
        return buildCommonFields().append("|").append(code).toString();
    }
}
