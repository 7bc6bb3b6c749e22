/*
 * Reports a device check with sub-type 8 as pipe-separated fields: checked flag, code, detail,
 * manufacturer, model, SDK level, timestamp and device info, with no common DownloadInfo fields.
 */
package com.tencent.bs.dl.report;

import android.os.Build;

import com.tencent.bs.util.DeviceUtils2;

public final class DeviceReport extends BaseReport {
    public long timestamp;
    public boolean checked = false;
    public int code;
    public String detail;

    @Override
    protected final int getSubType() {
        return 8;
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
        return sb.toString();
    }
}
