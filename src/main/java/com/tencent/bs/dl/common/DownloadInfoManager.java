/*
 * Keeps the live DownloadInfo objects in memory, keyed by getTaskKey, so any part of the SDK can
 * find a download by ticket. save stamps lastSaveTime; update stores the record without touching
 * it.
 */
package com.tencent.bs.dl.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's downloads by ticket (DownloadInfo.getTaskKey). */
public class DownloadInfoManager {
    private static volatile DownloadInfoManager instance;
    private final Map<String, DownloadInfo> infos = new ConcurrentHashMap<String, DownloadInfo>();

    public static DownloadInfoManager getInstance() {
        if (instance == null) {
            synchronized (DownloadInfoManager.class) {
                if (instance == null) {
                    instance = new DownloadInfoManager();
                }
            }
        }
        return instance;
    }

    /** The download of the ticket, null if unknown. */
    public DownloadInfo get(String ticket) {
        // A null ticket returns null because ConcurrentHashMap rejects null keys.
        return ticket == null ? null : infos.get(ticket);
    }

    /** Keeps the download under its key and notes the time. */
    public void save(DownloadInfo info) {
        info.lastSaveTime = System.currentTimeMillis();
        // The same object is stored, not a copy, so later field changes are seen through the map.
        // If the key changed since the last save, the old entry stays as well.
        infos.put(info.getTaskKey(), info);
    }

    /** Keeps the download's progress without noting the time (between saves). */
    public void update(DownloadInfo info) {
        infos.put(info.getTaskKey(), info);
    }
}
