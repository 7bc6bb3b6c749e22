/*
 * Sub-type 5 report: the common DownloadInfo fields followed by an error code and a URL, which
 * passes through removeSeparator like the other free-text fields.
 */
package com.tencent.bs.dl.report;

public final class ReportWithUrl extends BaseReport {
    public int errorCode;
    public String url;

    @Override
    protected final int getSubType() {
        return 5;
    }

    @Override
    public final String getData() {
        StringBuilder sb = buildCommonFields();
        sb.append("|").append(errorCode);
        sb.append("|").append(removeSeparator(url));
        return sb.toString();
    }
}
