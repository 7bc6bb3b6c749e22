/*
 * Reports a device check with sub-type 9, in DeviceReport's field order plus a trailing extra
 * field; the common DownloadInfo fields are not included.
 */
package com.tencent.bs.dl.report;

import android.os.Build;

import com.tencent.bs.util.DeviceUtils2;

public final class DeviceFileReport extends BaseReport {
    /**
     * Written as the caller set it, not as the time the string is built.
     */
    public long timestamp;
    public boolean checked = false;
    public int code;
    public String detail;
    public String extra;

    @Override
    protected final int getSubType() {
        return 9;
    }

    @Override
    public final String getData() {
        StringBuilder sb = new StringBuilder();
        sb.append(checked).append("|").append(code);
        sb.append("|").append(detail);
        sb.append("|").append(Build.MANUFACTURER);
        sb.append("|").append(Build.MODEL);
        sb.append("|").append(Build.VERSION.SDK_INT);
        sb.append("|").append(timestamp);
        sb.append("|").append(DeviceUtils2.getDeviceInfo());
        sb.append("|").append(extra);
        return sb.toString();
    }
}
