/*
 * Builds the shared pipe-separated prefix of download reports from a DownloadInfo, ending in the
 * current time in milliseconds. getType fixes the report type at 2, and subclasses supply the
 * sub-type and their own trailing fields.
 */
package com.tencent.bs.dl.report;

import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.statistic.report.AbstractReporter;
import com.tencent.bs.util.ListUtil;

public abstract class BaseReport extends AbstractReporter {
    public DownloadInfo info;

    @Override
    protected int getType() {
        return 2;
    }

    protected final StringBuilder buildCommonFields() {
        StringBuilder sb = new StringBuilder();
        // Without a task, 18 blank fields keep the timestamp at the same position it has with a
        // task, which is 15 task fields plus three blanks.
        if (null == info) {
            for (int i = 0; i < 18; i++) {
                sb.append(" ").append("|");
            }
        } else {
            sb.append(removeSeparator(info.getTaskKey()));
            sb.append("|").append(removeSeparator(info.url));
            sb.append("|").append(removeSeparator(info.packageName));
            sb.append("|").append(removeSeparator(info.versionCode + ""));
            sb.append("|").append(removeSeparator(info.channelId));
            sb.append("|").append(removeSeparator(info.via));
            sb.append("|").append(removeSeparator(info.appId + ""));
            sb.append("|").append(removeSeparator(info.apkId + ""));
            sb.append("|").append(removeSeparator(info.fileSize + ""));
            sb.append("|").append(removeSeparator(info.appName));
            sb.append("|").append(removeSeparator(info.iconUrl));
            sb.append("|").append(removeSeparator(info.extraData));
            sb.append("|").append(info.isTencentDownload());
            sb.append("|").append(info.checkState);
            // Extension values are packed into one field joined by &, with the list joined by
            // commas, so they add no pipe-separated columns.
            sb.append("|").append(info.extInfo + "&" + ListUtil.join(info.extList, ",") + "&" + info.extCode +
                "&" + info.extFlag + "&" + info.extTime + "&" + info.extMsg);
            sb.append("|").append(" ");
            sb.append("|").append(" ");
            sb.append("|").append(" ");
            sb.append("|");
        }
        sb.append(System.currentTimeMillis() + "");
        return sb;
    }
}
