/*
 * Ten callbacks. Six are per task and receive the DownloaderTask on detection, start, receipt,
 * pause, failure and completion. Four take no argument and report the loop starting, stopping,
 * pausing and resuming.
 */
package com.tencent.downloader.task;

/**
 * Events of the downloader: per task (called on the downloader's loop) and of the loop itself.
 */
public interface DownloaderTaskListener {
    void onTaskDetectedSubloop(DownloaderTask task);

    void onTaskStartedSubloop(DownloaderTask task);

    void onTaskReceivedSubloop(DownloaderTask task);

    void onTaskPausedSubloop(DownloaderTask task);

    void onTaskFailedSubloop(DownloaderTask task);

    void onTaskCompletedSubloop(DownloaderTask task);

    void onLoopStarted();

    void onLoopStopped();

    void onLoopPaused();

    void onLoopResumed();
}
