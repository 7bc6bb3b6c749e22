/*
 * Contract of the engine's entry point: it creates, lists, pauses and deletes downloads and
 * registers task listeners.
 */
package com.tencent.sdk.download;

import com.tencent.downloader.task.DownloaderTaskListener;
import com.tencent.sdk.common.DownloadException;

import java.util.List;

/**
 * Entry of the download engine: creates tasks, lists and deletes them.
 */
public interface DownloadManager {
	/**
	 * Throws DownloadException when the url or the callback is missing.
	 */
	Task createTask(String url, String dir, String name, ResultCallback callback) throws DownloadException;

	List<TaskInfo> getTasks();

	void deleteTask(Task task);

	void deleteTaskRecord(TaskInfo taskInfo);

	void pauseAll();

	List<Task> getHistoryTasks();

	void registerListener(DownloaderTaskListener listener);

	void init();
}
