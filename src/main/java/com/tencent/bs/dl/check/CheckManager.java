/*
 * Tracks outstanding download checks by request id and finishes each at most once, either when the
 * CheckEngine reply arrives or when TencentDownloadManager's timeout fires. pendingTasks is
 * guarded by this instance's monitor, which TencentDownloadManager.checkDownloadSuccess also holds
 * while sending and registering; responseWaiting is guarded by lock. A reply applies the server
 * flag to the DownloadInfo. The entry is then removed and passed to
 * InnerDownloadListener.verifyDownloadedFile.
 */
package com.tencent.bs.dl.check;

import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.common.DownloadInfoManager;
import com.tencent.bs.dl.jce.CheckIsTencentDownAppResponse;
import com.tencent.bs.dl.listener.InnerDownloadListener;
import com.tencent.bs.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class CheckManager {
    private final Object lock = new Object();
    /**
     * Maps request id to task; an entry that is still present means its final callback has not run
     * yet.
     */
    Map<Integer, DownloadInfo> pendingTasks = new HashMap<>();
    CheckEngine checkEngine;
    /**
     * Ids whose reply only updates and saves the task, with no verification callback; guarded by
     * lock, not by this instance's monitor.
     */
    private Map<Integer, DownloadInfo> responseWaiting = new HashMap<>();
    private volatile static CheckManager instance;
    /**
     * Success arrives with failCode 0 and failure with a null response, so onRequestBack tells
     * them apart by the response alone.
     */
    private CheckEngine.CheckCallback listener = new CheckEngine.CheckCallback() {
        @Override
        public final void onSuccess(int reqId, CheckIsTencentDownAppResponse response) {
            onRequestBack(reqId, response, 0);
        }

        @Override
        public final void onFailure(int reqId, int failCode) {
            onRequestBack(reqId, null, failCode);
        }
    };

    private CheckManager() {
        checkEngine = new CheckEngine();
        final CheckEngine.CheckCallback callback = listener;
        if (callback != null) {
            // The engine holds only a weak reference, so the strong listener field keeps the
            // callback reachable for as long as the manager exists.
            checkEngine.listener = new WeakReference<>(callback);
        }
    }

    public static CheckManager getInstance() {
        if (instance == null) {
            synchronized (CheckManager.class) {
                if (instance == null) {
                    instance = new CheckManager();
                }
            }
        }

        return instance;
    }

    /**
     * Removing under the monitor lets the reply and the timeout race safely: whichever runs first
     * gets the task and calls back, and the other sees null and returns.
     */
    final void deleteAndCallback(int reqId) {
        DownloadInfo info;
        synchronized (this) {
            info = pendingTasks.remove(reqId);
        }

        Logger2.info("CheckTDManager_", ">deleteAndCallback " + reqId + "|" + info);
        if (info == null) {
            return;
        }

        doCallback(info);
    }

    static void doCallback(DownloadInfo info) {
        Logger2.info("CheckTDManager_", ">doCallback " + info);
        InnerDownloadListener.getInstance();
        InnerDownloadListener.verifyDownloadedFile(info);
    }

    private void onRequestBack(int reqId, CheckIsTencentDownAppResponse response, int failCode) {
        Logger2.info("CheckTDManager_", ">onRequestBack " +
            reqId + "|" + failCode);
        if (response != null) {
            DownloadInfo info;
            synchronized (lock) {
                if (responseWaiting.containsKey(reqId)) {
                    info = responseWaiting.remove(reqId);
                } else {
                    info = null;
                }
            }
            if (info != null) {
                // Flag 1 marks a Tencent download and copies phoneBrandCheckStr, 0 clears both,
                // and any other flag leaves the task unchanged.
                if (response.flag == 1) {
                    info.setTencentDownload(true);
                    info.phoneBrandCheckStr = response.phoneBrandCheckStr;
                } else if (response.flag == 0) {
                    info.setTencentDownload(false);
                    info.phoneBrandCheckStr = "";
                }
                DownloadInfoManager.getInstance().save(info);
                Logger2.info("CheckTDManager_", ">onRequestBack fetch task," +
                    "save and return. " + info);
                return;
            }
        }

        DownloadInfo info;
        synchronized (this) {
            info = pendingTasks.get(reqId);
        }

        if (info == null) {
            Logger2.info("CheckTDManager_", ">onRequestBack info is" +
                " null! reqid=" + reqId);
            return;
        }

        // A failure skips the flag update but still completes the task, so verification runs with
        // the task's existing flag.
        if (response != null) {
            if (response.flag == 1) {
                info.setTencentDownload(true);
                info.phoneBrandCheckStr = response.phoneBrandCheckStr;
            } else if (response.flag == 0) {
                info.setTencentDownload(false);
                info.phoneBrandCheckStr = "";
            }
            Logger2.info("CheckTDManager_", ">onRequestBack " +
                "callback task, request succeed:" + info);
        }

        deleteAndCallback(reqId);
    }
}
