/*
 * Receives per-task callbacks from the downloader and turns each one into an update of the stored
 * DownloadInfo plus listener notifications. Every subloop callback first resolves the DownloadInfo
 * from the task's tag or URL, and only logs a warning when none is found. Otherwise it may send a
 * report, writes a state code (1 detected, 2 started or receiving, 3 paused, 4 completed, 5
 * failed), copies task fields and persists them through updateTaskInfo. It then hands the event to
 * DownloadListenerHub or to a notifier Runnable. A single instance is shared through
 * getInstance().
 */
package com.tencent.bs.dl.listener;

import android.text.TextUtils;

import com.tencent.bs.SdkContext;
import com.tencent.bs.concurrent.TaskExecutor;
import com.tencent.bs.dl.check.TencentDownloadManager;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.common.DownloadInfoManager;
import com.tencent.bs.dl.post.PostProcessor;
import com.tencent.bs.dl.report.CompleteReport;
import com.tencent.bs.dl.report.ReportWithCode;
import com.tencent.bs.dl.report.ReportWithUrl;
import com.tencent.bs.dl.report.SimpleReport;
import com.tencent.bs.util.Logger2;
import com.tencent.downloader.task.DownloaderTask;
import com.tencent.downloader.task.DownloaderTaskListener;

import java.io.File;
import java.util.ArrayList;

public class InnerDownloadListener implements DownloaderTaskListener {
    private static volatile InnerDownloadListener instance = null;

    private InnerDownloadListener() {
    }

    public static InnerDownloadListener getInstance() {
        // Double-checked locking on a volatile field, so all callers get one shared instance.
        if (instance == null) {
            synchronized (InnerDownloadListener.class) {
                if (instance == null) {
                    instance = new InnerDownloadListener();
                }
            }
        }
        return instance;
    }


    @Override
    public final void onTaskStartedSubloop(DownloaderTask task) {

        // With no stored info there is no report, no started notification and no participatedPkgs
        // change; only the warning below is logged.
        DownloadInfo downloadInfo = getDownloadInfoFromTask(task);
        Logger2.info(InnerDownloadListener.class.getSimpleName(), "<onTaskStartedSubloop>info:" + downloadInfo);

        if (downloadInfo != null) {
            // The started report and onTaskStarted fire only when the stored state is 0 or 6. This
            // test must run before state is overwritten with 2 below. Starts from any other state
            // reach listeners only through notifyTaskDetected() as onTaskDetected.
            if (downloadInfo.state == 0 || downloadInfo.state == 6) {
                SimpleReport simpleReport = new SimpleReport();
                simpleReport.info = downloadInfo;
                simpleReport.report();

                TaskStartedNotifier tn = new TaskStartedNotifier(DownloadListenerHub.getInstance(), downloadInfo.getKey(), downloadInfo);
                TaskExecutor.getInstance().submit(tn);
            }
            if (downloadInfo.participatedPkgs == null) {
                // Created on demand, so an info loaded without the list still gets one before the
                // entry is added.
                downloadInfo.participatedPkgs = new ArrayList<>();
            }
            String tempLocalPkgName = SdkContext.getInstance().getPackageName();
            // The entry is "<own package>:<task id>". It is appended once, so repeated starts of
            // one task add no repeated entries.
            String downloadPkgName = tempLocalPkgName + ":" + task.getId();
            if (!downloadInfo.participatedPkgs.contains(downloadPkgName)) {
                downloadInfo.participatedPkgs.add(downloadPkgName);
            }
            Logger2.info(InnerDownloadListener.class.getSimpleName(), "<onTaskStartedSubloop>info add participatedPkg " + tempLocalPkgName + ", current val:" + downloadInfo.participatedPkgs);

        }

        if (downloadInfo == null) {
            Logger2.warn(InnerDownloadListener.class.getSimpleName(), "<onTaskStartedSubloop>task is null");
            return;
        }
        // State is written before updateTaskInfo because that method chooses update or save from
        // the state value.
        downloadInfo.state = 2;
        updateTaskInfo(downloadInfo, task);

        // notifyTaskDetected() delivers onTaskDetected, not onTaskStarted, so every start also reaches listeners as
        // a detected event.
        DownloadListenerHub.getInstance().notifyTaskDetected(downloadInfo.getKey(), downloadInfo);
    }


    /**
     * Loop-level hooks take no task and do nothing; only the per-task subloop callbacks are
     * handled.
     */
    @Override
    public final void onLoopStarted() {
    }


    @Override
    public final void onTaskDetectedSubloop(DownloaderTask task) {

        DownloadInfo downloadInfo = getDownloadInfoFromTask(task);
        if (downloadInfo == null) {
            Logger2.warn(InnerDownloadListener.class.getSimpleName(), "<onTaskDetectedSubloop>task is null");
            return;
        }
        // Detected is the only callback that writes state 1, and it sends no report.
        downloadInfo.state = 1;
        updateTaskInfo(downloadInfo, task);

        DownloadListenerHub.getInstance().notifyTaskDetected(downloadInfo.getKey(), downloadInfo);

    }


    @Override
    public final void onLoopStopped() {
    }


    @Override
    public final void onTaskReceivedSubloop(DownloaderTask task) {

        DownloadInfo downloadInfo = getDownloadInfoFromTask(task);
        if (downloadInfo == null) {
            Logger2.warn(InnerDownloadListener.class.getSimpleName(), "<onTaskReceivedSubloop>task is null");
            return;
        }
        // Progress callbacks write state 2, so updateTaskInfo persists them with update() rather
        // than save() when they arrive within one second of lastSaveTime.
        downloadInfo.state = 2;
        updateTaskInfo(downloadInfo, task);

        // Progress goes through TaskReceivedNotifier (onTaskReceived) rather than through notifyTaskDetected().
        TaskReceivedNotifier tn = new TaskReceivedNotifier(DownloadListenerHub.getInstance(), downloadInfo.getKey(), downloadInfo);
        TaskExecutor.getInstance().submit(tn);

    }


    @Override
    public final void onLoopPaused() {
    }


    @Override
    public final void onTaskPausedSubloop(DownloaderTask task) {

        DownloadInfo downloadInfo = getDownloadInfoFromTask(task);
        Logger2.info(InnerDownloadListener.class.getSimpleName(), "<onTaskPausedSubloop>info:" + downloadInfo);

        if (downloadInfo != null) {
            // The report is built and sent while state still holds its previous value, before
            // state 3 is written below.
            ReportWithCode reportWithCode = new ReportWithCode();
            reportWithCode.info = downloadInfo;
            // Code 2 marks a pause by the user and code 1 any other pause.
            if (task.isPausedByUser()) {
                reportWithCode.code = 2;
            } else {
                reportWithCode.code = 1;
            }
            reportWithCode.report();
        }
        if (downloadInfo == null) {
            Logger2.warn(InnerDownloadListener.class.getSimpleName(), "<onTaskPausedSubloop>task is null");
            return;
        }
        downloadInfo.state = 3;
        updateTaskInfo(downloadInfo, task);

        // Listeners are notified through notifyTaskDetected(), so a pause reaches them as onTaskDetected rather
        // than onTaskPaused.
        DownloadListenerHub.getInstance().notifyTaskDetected(downloadInfo.getKey(), downloadInfo);

    }


    @Override
    public final void onLoopResumed() {
    }


    @Override
    public final void onTaskFailedSubloop(DownloaderTask task) {

        DownloadInfo downloadInfo = getDownloadInfoFromTask(task);
        Logger2.info(InnerDownloadListener.class.getSimpleName(), "<onTaskFailedSubloop>info:" + downloadInfo);

        if (downloadInfo != null) {
            // errorCode and url are read straight from the task, because updateTaskInfo has not
            // yet copied them into info.
            ReportWithUrl reportWithUrl = new ReportWithUrl();
            reportWithUrl.info = downloadInfo;
            reportWithUrl.errorCode = task.getErrorCode();
            reportWithUrl.url = task.getFailedUrl();
            reportWithUrl.report();
        }

        if (downloadInfo == null) {
            Logger2.warn(InnerDownloadListener.class.getSimpleName(), "<onTaskFailedSubloop>task is null");
            return;
        }
        downloadInfo.state = 5;
        updateTaskInfo(downloadInfo, task);

        // A failure also reaches listeners through notifyTaskDetected() as onTaskDetected.
        DownloadListenerHub.getInstance().notifyTaskDetected(downloadInfo.getKey(), downloadInfo);

    }


    @Override
    public final void onTaskCompletedSubloop(DownloaderTask task) {

        DownloadInfo downloadInfo = getDownloadInfoFromTask(task);
        Logger2.info(InnerDownloadListener.class.getSimpleName(), "<onTaskCompletedSubloop>info:" + downloadInfo);

        if (downloadInfo != null) {
            CompleteReport completeReport = new CompleteReport();
            completeReport.info = downloadInfo;
            // downloadedSize is read from the stored info before updateTaskInfo refreshes the
            // lengths, while the timing and speed values come from the task.
            completeReport.downloadedSize = downloadInfo.getDownloadedSize();
            completeReport.elapsedSecs = task.getElapsedSecs();
            completeReport.averageSpeed = task.getAverageSpeed();
            completeReport.report();
        }

        if (downloadInfo == null) {
            Logger2.warn(InnerDownloadListener.class.getSimpleName(), "<onTaskCompletedSubloop>task is null");
            return;
        }
        downloadInfo.state = 4;
        updateTaskInfo(downloadInfo, task);

        // When a check is required, TencentDownloadManager handles the finished download. Otherwise the
        // file is verified here directly.
        if (downloadInfo.isCheckRequired()) {
            TencentDownloadManager.getInstance();
            TencentDownloadManager.checkDownloadSuccess(downloadInfo);
        } else {
            verifyDownloadedFile(downloadInfo);
        }
    }


    /**
     * Final step for a finished download. Listeners are notified first, even when the file later
     * turns out to be missing. fileSize is then set from the file at savePath, and post-processing
     * runs only for an existing file with needPostProcess set. A null savePath makes the File
     * constructor throw NullPointerException.
     */
    public static void verifyDownloadedFile(DownloadInfo downloadInfo) {

        DownloadListenerHub.getInstance().notifyTaskDetected(downloadInfo.getKey(), downloadInfo);

        File downloadedFile = new File(downloadInfo.savePath);
        if (!downloadedFile.exists()) {
            Logger2.warn(InnerDownloadListener.class.getSimpleName(), "bad download info, file doesn't exit!");
            return;
        } else {
            downloadInfo.fileSize = downloadedFile.length();
        }

        if (downloadInfo.needPostProcess) {
            PostProcessor.getInstance().process(downloadInfo);
        }
    }


    /**
     * Copies progress, id, path, error code and failed URL from the task into info; receivedLength
     * and currentLength get the same value, as do filePath and savePath. Persistence depends on
     * state and timing. With state 2 and lastSaveTime 400 ms ago update() is used, and 1000 ms
     * still counts. At 1500 ms save() is used, and any other state always calls save().
     */
    private static void updateTaskInfo(DownloadInfo info, DownloaderTask task) {
        info.receivedLength = task.getReceivedLength();
        info.taskId = task.getId();
        info.currentLength = task.getReceivedLength();
        info.filePath = info.savePath = task.getSavePath();
        info.errorCode = task.getErrorCode();
        info.failedUrl = task.getFailedUrl();

        if (info.state == 2 && (System.currentTimeMillis() - info.lastSaveTime) <= 1000) {
            DownloadInfoManager.getInstance().update(info);
        } else {
            DownloadInfoManager.getInstance().save(info);
        }
    }

    /**
     * The tag is expected to be a String ticket. A null or empty tag, or a non-String one whose
     * cast fails and is caught, falls back to the ticket parsed from the task URL. The result is
     * whatever DownloadInfoManager holds for that ticket and may be null, which each subloop
     * callback checks.
     */
    private static DownloadInfo getDownloadInfoFromTask(DownloaderTask task) {
        Logger2.info(InnerDownloadListener.class.getSimpleName(), "<getDownloadInfoFromHalleyTask>");

        String ticket = "";
        try {
            ticket = (String) task.getTag();
            Logger2.info(InnerDownloadListener.class.getSimpleName(), "<getDownloadInfoFromHalleyTask>从Tag获取到ticket:" + ticket);
        } catch (Throwable t) {
            Logger2.warn(InnerDownloadListener.class.getSimpleName(), "<getDownloadInfoFromHalleyTask>从Tag获取ticket失败：" + t.getMessage());
        }

        if (TextUtils.isEmpty(ticket)) {
            ticket = DownloadInfo.getTicketFromUrl(task.getUrl());
            Logger2.info(InnerDownloadListener.class.getSimpleName(), "<getDownloadInfoFromHalleyTask>从URL获取到ticket:" + ticket);
        }

        Logger2.info(InnerDownloadListener.class.getSimpleName(), "<getDownloadInfoFromHalleyTask>TaskSpeedLimit:"
                + task.getSpeedLimit() + ", url:" + task.getUrl());

        DownloadInfo downloadInfo = DownloadInfoManager.getInstance().get(ticket);

        return downloadInfo;
    }
}
