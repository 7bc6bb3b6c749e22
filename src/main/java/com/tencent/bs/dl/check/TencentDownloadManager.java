/*
 * Keeps a list of URL prefixes that identify Tencent downloads and starts the server check after a
 * download. The constructor seeds the list from StructCache and requests type-2 settings from
 * GetSettingEngine; each decoded reply replaces the list and is written back to the cache.
 * applyUrlCheck can only clear a task's Tencent flag through prefix matching. checkDownloadSuccess
 * registers the task with CheckManager and schedules a 3-second fallback, so verification happens
 * even without a reply. The list is guarded by this instance's monitor.
 */
package com.tencent.bs.dl.check;

import android.text.TextUtils;

import com.tencent.bs.concurrent.TaskExecutor;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.jce.TencentDownLoadSetting;
import com.tencent.bs.network.cache.StructCache;
import com.tencent.bs.network.codec.JceSerializer;
import com.tencent.bs.network.engine.GetSettingEngine;
import com.tencent.bs.network.jce.SettingsCfg;
import com.tencent.bs.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class TencentDownloadManager {
    private volatile static TencentDownloadManager instance;
    /**
     * URL prefixes; an empty list means no configuration is known yet, which isTencentUrl treats
     * as a match.
     */
    private List<String> urlList = new ArrayList<>();
    private GetSettingEngine settingsClient;
    private GetSettingEngine.GetSettingCallback settingListener =
        new GetSettingEngine.GetSettingCallback() {
        @Override
        public final void onError(int reqId, int errorCode) {
            Logger2.info("TencentDownloadManager_", ">failed " + errorCode);
        }

        @Override
        public final void onSettings(int reqId, List<SettingsCfg> settingList) {
            Logger2.info("TencentDownloadManager_", ">succeed " +
                (settingList == null ? "null" : settingList.size()));
            TencentDownLoadSetting cachedSetting;
            if (settingList != null) {
                // Only type-2 entries are read. When several are present, each successful decode
                // replaces the list, so the last one wins; a failed decode stops the scan and
                // keeps the list from earlier entries.
                for (SettingsCfg cfg : settingList) {
                    if (cfg.type == 2) {
                        cachedSetting = JceSerializer.decode(cfg.cfg,
                            TencentDownLoadSetting.class);
                        Logger2.info("TencentDownloadManager_", ">onGetSettingList "
                            + (cachedSetting == null ? "null" : cachedSetting.urlList));
                        if (cachedSetting != null) {
                            StructCache.getInstance().save("KEY_TENCENT_DOWNLOAD_CFG",
                                cachedSetting);
                            synchronized (TencentDownloadManager.this) {
                                urlList.clear();
                                if (cachedSetting.urlList != null) {
                                    urlList.addAll(cachedSetting.urlList);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    };

    private TencentDownloadManager() {
        settingsClient = new GetSettingEngine();
        settingsClient.setCallback(settingListener);
        TencentDownLoadSetting cachedSetting = StructCache.getInstance().
            load("KEY_TENCENT_DOWNLOAD_CFG", TencentDownLoadSetting.class);
        if (cachedSetting != null && cachedSetting.urlList != null) {
            Logger2.info("TencentDownloadManager_", "><init> cachedSetting.urlList=" +
                cachedSetting.urlList);
            synchronized (this) {
                urlList.clear();
                urlList.addAll(cachedSetting.urlList);
            }
        } else {
            Logger2.info("TencentDownloadManager_", "><init> cache is empty");
        }
        // Creates the CheckManager singleton, and with it the CheckEngine, before any check
        // starts.
        CheckManager.getInstance();
        // Type 2 is the settings type that onSettings reads the URL prefixes from.
        ArrayList<Integer> typeList = new ArrayList<>();
        typeList.add(2);
        settingsClient.requestSettings(typeList);
    }

    public static TencentDownloadManager getInstance() {
        if (instance == null) {
            synchronized (TencentDownloadManager.class) {
                if (instance == null) {
                    instance = new TencentDownloadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only narrows the flag: a task already marked Tencent keeps the mark only if its URL matches,
     * and an unmarked task stays unmarked.
     */
    public final void applyUrlCheck(DownloadInfo info) {
        if (info.isTencentDownload()) {
            info.setTencentDownload(isTencentUrl(info.url));
        }
    }

    private boolean isTencentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        synchronized (this) {
            // With no prefixes, the URL is accepted and a fresh settings request is queued on
            // TaskExecutor so later checks can use real prefixes; the request runs outside this
            // lock.
            if (urlList.size() == 0) { //cfg empty
                Logger2.info("TencentDownloadManager_", ">checkUrlIsTD cfg is " +
                    "empty,return true. " + url);
                TaskExecutor.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Integer> typeList = new ArrayList<>();
                        typeList.add(2);
                        settingsClient.requestSettings(typeList);
                    }
                });
                return true;
            }

            // Plain prefix match: with prefix P, the URL P/app.apk matches, while X/P/app.apk does
            // not.
            for (String td : urlList) {
                if (url.startsWith(td)) {
                    Logger2.info("TencentDownloadManager_", ">checkUrlIsTD " +
                        "start with " + td + " return true. " + url);
                    return true;
                }
            }
        }
        Logger2.info("TencentDownloadManager_", ">checkUrlIsTD return false. " + url);
        return false;
    }

    public static void checkDownloadSuccess(final DownloadInfo info) {
        final CheckManager manager = CheckManager.getInstance();
        Logger2.debug("CheckTDManager_", ">doDownloadSuccCheck request is ok");
        // Holding the CheckManager monitor across the send and the put means a reply handled on
        // another thread cannot look up the id before it is registered, because onRequestBack
        // takes the same monitor.
        synchronized (manager) {
            Logger2.debug("CheckTDManager_", ">doDownloadSuccCheck before send request");
            final int requestId = manager.checkEngine.sendRequest(info);
            Logger2.debug("CheckTDManager_", ">doDownloadSuccCheck reqId="
                + requestId);
            // An id that is already pending, such as a second -1 from an unready file, is not
            // tracked; verification runs at once instead.
            if (manager.pendingTasks.containsKey(requestId)) {
                Logger2.error("CheckTDManager_", ">doDownloadSuccCheck bad reqId "
                    + requestId + "|" + info);
                CheckManager.doCallback(info);
                return;
            }
            manager.pendingTasks.put(requestId, info);
            Logger2.debug("CheckTDManager_", ">doDownloadSuccCheck start delay" +
                " task!");
            // Fallback after 3000 ms; if the reply already completed the task, deleteAndCallback
            // finds nothing and does nothing.
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Logger2.debug("CheckTDManager_", ">doDownloadSuccCheck trigger by timeout "
                        + requestId + "|" + info);
                    manager.deleteAndCallback(requestId);
                }
            }, 3000L);
        }
    }
}
