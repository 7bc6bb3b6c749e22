/*
 * A mutable record of one download, keyed by the ticket in its url. getTaskKey picks that key, and
 * DownloadInfoManager stores the record under it, so changing ticket or url after a save changes
 * where the record is found. isFileReady and getDownloadedSize derive status from the file on disk
 * and the two length counters.
 */
package com.tencent.bs.dl.common;

import android.net.Uri;

import java.io.File;
import java.util.List;

/** One download of the SDK: what it fetches, where it goes, and how far it got. */
public class DownloadInfo {
    public static final String TICKET_PARAM = "ticket";

    public long apkId;
    public long appId;
    public int versionCode;
    /** 0 new, 1 detected, 2 started/receiving, 3 paused, 4 complete, 5 failed, 6 deleted. */
    public int state;
    public int errorCode;
    public String packageName;
    public String url;
    public String channelId;
    public String via;
    public String appName;
    public String iconUrl;
    public String extraData;
    public String filePath;
    public String savePath;
    public String failedUrl;
    public String phoneBrandCheckStr = "";
    public String ticket;
    public long fileSize;
    public long receivedLength;
    public long currentLength;
    public long lastSaveTime;
    public String taskId;
    public List<String> participatedPkgs;
    public boolean needPostProcess;
    public boolean checkRequired;
    public int checkState;
    public String extInfo;
    public List<?> extList;
    public int extCode;
    public int extFlag;
    public long extTime;
    public String extMsg;

    /**
     * Starts true for every new record; only the setter changes it.
     */
    private boolean tencentDownload = true;

    public boolean isTencentDownload() {
        return tencentDownload;
    }

    public void setTencentDownload(boolean tencentDownload) {
        this.tencentDownload = tencentDownload;
    }

    /** The file at filePath exists and holds the whole download. */
    public boolean isFileReady() {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        // A fileSize of 0 or less means the size is unknown, so any existing file counts as ready.
        // Otherwise the lengths must match exactly: fileSize 1000 with a 999-byte file gives
        // false.
        return file.isFile() && (fileSize <= 0 || file.length() == fileSize);
    }

    /** The key the listener hub files this download under. */
    public String getKey() {
        return getTaskKey();
    }

    /** The ticket of the download's url, or the url itself when it has none. */
    public String getTaskKey() {
        if (ticket != null && !ticket.isEmpty()) {
            return ticket;
        }
        String t = getTicketFromUrl(url);
        return t == null || t.isEmpty() ? (url == null ? "" : url) : t;
    }

    public long getDownloadedSize() {
        // Takes the larger counter, so whichever was last advanced counts: received 500 and
        // current 800 give 800.
        return Math.max(receivedLength, currentLength);
    }

    public boolean isCheckRequired() {
        return checkRequired;
    }

    /** The ticket query parameter of a url, "" when it has none. */
    public static String getTicketFromUrl(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        try {
            // getQueryParameter throws on opaque uris such as "mailto:x", and the catch turns that
            // into "".
            String t = Uri.parse(url).getQueryParameter(TICKET_PARAM);
            return t == null ? "" : t;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "DownloadInfo{key=" + getTaskKey() + ", pkg=" + packageName + ", state=" + state + ", url=" + url
                + ", received=" + receivedLength + "/" + fileSize + ", errorCode=" + errorCode + ", checkState="
                + checkState + ", extInfo=" + extInfo + ", extList=" + extList + ", extCode=" + extCode
                + ", extFlag=" + extFlag + ", extTime=" + extTime + ", extMsg=" + extMsg + "}";
    }
}
