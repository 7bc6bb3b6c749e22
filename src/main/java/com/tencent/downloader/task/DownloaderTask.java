/*
 * Read-only view of a task handed to listener callbacks. Every member is a getter, so a listener
 * can read the task's identity, target, progress, speed and failure details but cannot steer the
 * task through this interface.
 */
package com.tencent.downloader.task;

/**
 * A download task as the downloader reports it to its listeners: what it fetches, where it saves,
 * how far it got and why it stopped.
 */
public interface DownloaderTask {
    /** The task's id in the downloader. */
    String getId();

    /** What the creator attached to the task (the ticket of its download). */
    Object getTag();

    String getUrl();

    String getSavePath();

    /** The url of the last failed request, or null. */
    String getFailedUrl();

    long getReceivedLength();

    long getElapsedSecs();

    /** Bytes per second over the run. */
    long getAverageSpeed();

    int getErrorCode();

    /** Bytes per second the task is held to, 0 without a limit. */
    int getSpeedLimit();

    boolean isPausedByUser();
}
