/*
 * Implements the self-update SDK, using ApkUpdateManager for checks and the download engine for
 * downloads. Downloads are keyed in tasks by the update's url text. startAppUpdate creates and
 * starts a task for each url unless one is still queued or downloading. pauseAppUpdate stops the
 * task as user-paused, and getAppUpdateState maps its state to a TMAssistantDownloadTaskInfo.
 * startAppUpdateByPkg remembers package names, and onCheckUpdateFinished starts only the updates
 * for those packages.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.bs.dl.storage.DownloadDirs;
import com.tencent.sdk.common.DownloadException;
import com.tencent.sdk.download.TaskStatus2;
import com.tencent.sdk.download.common.FileUtil;
import com.tencent.sdk.download.engine.DownloadTask;
import com.tencent.sdk.download.executor.ListenerRegistry;
import com.tencent.sdk.download.manager.DownloadManagerImpl;
import com.tencent.sdk.download.manager.TaskManager;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.GlobalConfig;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateListener;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK behind TMAssistantSDK.get(): update checks go to ApkUpdateManager; each update asked to
 * start is a download engine task, kept by download url, and getAppUpdateState reports its state.
 */
class TMAssistantSDKImpl extends TMAssistantSDK implements ApkUpdateListener {
    private final List<ITMAppUpdateListener> listeners = new CopyOnWriteArrayList<ITMAppUpdateListener>();
    /**
     * The key is String.valueOf(updateDownloadUrl), so a null url gives the key "null".
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * Holds the package names whose next check result should start a download; each name is
     * removed when its result arrives.
     */
    private final Set<String> startWhenChecked = ConcurrentHashMap.newKeySet();

    TMAssistantSDKImpl() {
        // The listener is registered at construction, so every check result reaches
        // onCheckUpdateFinished, including a check made through checkAppUpdate alone.
        ApkUpdateManager.getInstance().registerListener(this);
    }

    @Override
    public void checkAppUpdate(ArrayList<String> packageNames) {
        ApkUpdateManager.getInstance().checkUpdateByPackageNames(packageNames);
    }

    @Override
    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo) {
        DownloadTask task = updateInfo == null ? null : tasks.get(String.valueOf(updateInfo.updateDownloadUrl));
        if (task == null) {
            return null;
        }
        TaskStatus2 status = task.getState();
        // A paused task reads STATE_PAUSED whatever its TaskStatus2. Any state other than COMPLETE
        // or FAILED, including waiting in the queue, reads as downloading.
        int state = task.isPaused() ? TMAssistantDownloadTaskInfo.STATE_PAUSED
                : status == TaskStatus2.COMPLETE ? TMAssistantDownloadTaskInfo.STATE_SUCCEED
                : status == TaskStatus2.FAILED ? TMAssistantDownloadTaskInfo.STATE_FAILED
                : TMAssistantDownloadTaskInfo.STATE_DOWNLOADING;
        return new TMAssistantDownloadTaskInfo(updateInfo.updateDownloadUrl, state);
    }

    /** Pauses the updates' tasks as the user's pause. */
    @Override
    public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos) {
        if (updateInfos != null) {
            for (TMAppUpdateInfo info : updateInfos) {
                DownloadTask task = tasks.get(String.valueOf(info.updateDownloadUrl));
                if (task != null) {
                    task.markStopped(false, 0, "", TaskStatus2.USERPAUSED);
                }
            }
        }
    }

    /**
     * Downloads each update into the download directory under its url's file name; a paused or
     * ended one starts again as a new task, which resumes from what is on disk.
     */
    @Override
    public void startAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos) {
        if (updateInfos == null) {
            return;
        }
        for (TMAppUpdateInfo info : updateInfos) {
            String url = String.valueOf(info.updateDownloadUrl);
            DownloadTask old = tasks.get(url);
            // A task whose state is at or before DOWNLOADING in TaskStatus2 order is left alone,
            // so a second start does not duplicate it. A task in any later state is replaced by a
            // new one.
            if (old != null && old.getState().ordinal() <= TaskStatus2.DOWNLOADING.ordinal()) {
                continue;
            }
            try {
                DownloadTask task = (DownloadTask) DownloadManagerImpl.getInstance().createTask(info.updateDownloadUrl,
                        DownloadDirs.getDownloadDir(), FileUtil.nameFromUrl(url), ListenerRegistry.getInstance().relay);
                // The new task replaces any old one under this url before it starts.
                tasks.put(url, task);
                TaskManager.getInstance().start(task);
            } catch (DownloadException e) {
                // A failed createTask skips only this update, and the rest of the list still
                // starts.
                TMLog.e("TMSelfUpdate_TMAssistantSDKImpl", "startAppUpdate " + url, e);
            }
        }
    }

    /** Checks the packages and starts the updates the check finds. */
    @Override
    public void startAppUpdateByPkg(ArrayList<String> packageNames) {
        if (packageNames != null) {
            // The names are added before the check is asked for, so its result can find them.
            startWhenChecked.addAll(packageNames);
            checkAppUpdate(packageNames);
        }
    }

    @Override
    public void onCheckUpdateFinished(int errorCode, List<TMAppUpdateInfo> updateInfos) {
        // errorCode is not read. A failed check gives null and leaves the names in
        // startWhenChecked, so a later successful check for them still starts them.
        if (updateInfos == null) {
            return;
        }
        ArrayList<TMAppUpdateInfo> start = new ArrayList<TMAppUpdateInfo>();
        for (TMAppUpdateInfo info : updateInfos) {
            // remove returns true only for a wanted package. Because the name is removed, a second
            // result for the same package does not start it again.
            if (startWhenChecked.remove(info.packageName)) {
                start.add(info);
            }
        }
        startAppUpdate(start);
    }

    @Override
    public void registerAppUpdateListener(ITMAppUpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unRegisterAppUpdateListener(ITMAppUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void switchEnvironment(int environment) {
        GlobalConfig.getInstance().environment = environment;
    }

    @Override
    public void switchLog(boolean enable) {
        TMLog.enabled = enable;
    }
}
