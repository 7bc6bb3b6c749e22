/*
 * Serves as the entry point of the download API through one eagerly built instance. It validates
 * input and builds engine tasks, and hands listing, pausing and deleting to the TaskManager
 * singleton, editing that singleton's in-memory task list and its two database tables (history and
 * shared tasks) directly. Deleting works both on live tasks and on stored records: it removes the
 * rows keyed by save directory and file name, and then the task's files.
 */
package com.tencent.sdk.download.manager;

import android.text.TextUtils;

import com.tencent.sdk.common.DownloadException;
import com.tencent.sdk.base.util.CheckUtil;
import com.tencent.downloader.task.DownloaderTaskListener;
import com.tencent.sdk.download.DownloadManager;
import com.tencent.sdk.download.ResultCallback;
import com.tencent.sdk.download.Task;
import com.tencent.sdk.download.TaskInfo;
import com.tencent.sdk.download.TaskStatus2;
import com.tencent.sdk.download.engine.DownloadEngine;
import com.tencent.sdk.download.engine.DownloadTask;
import com.tencent.download.db.HistoryTaskDb;
import com.tencent.download.db.ShareTaskDb;
import com.tencent.net.dns.DnsManager;
import com.tencent.sdk.download.executor.ListenerRegistry;

import java.util.List;

/**
 * 单例实现下载TaskManager的管理功能。
 */
public final class DownloadManagerImpl
  implements DownloadManager
{
  private static DownloadManagerImpl instance = new DownloadManagerImpl();

  @Override
  public final Task createTask(String url, String dir, String name, ResultCallback listener)
    throws DownloadException
  {
	  // An empty message means the input is valid; an empty url is reported ahead of a null
	  // listener.
	  String string = "";

	  if (TextUtils.isEmpty(url))
		string = "url is empty.";
	  else if (listener == null)
		string = "listener is null.";

	if (CheckUtil.isEmpty(dir))
		dir = DownloadEngine.getDefaultDir();

	if (!"".equals(string)) 
		throw new DownloadException(string);
	  
	DnsManager manager = new DnsManager(url);
	return new DownloadTask(manager, dir, name, listener, "");
  }

  @Override
  public final List<TaskInfo> getTasks() {
    TaskManager taskManager = TaskManager.getInstance();
    return taskManager.historyDb.loadAllTasks();
  }

  @Override
  public final void deleteTask(Task task)
  {
    TaskManager taskManager = TaskManager.getInstance();
    if (task != null)
    {
      // Only tasks created as the engine's DownloadTask can be deleted; any other Task
      // implementation fails this cast with a ClassCastException.
      DownloadTask downloadTask = (DownloadTask)task;
      // The state is read before markStopped runs, so the COMPLETE check further down sees the
      // state the task had on entry.
      TaskStatus2 state = task.getState();
      if (!downloadTask.isDeleted())
      {
        // An inactive task has its files removed at once; an active one only gets deleteOnFail set
        // and is then stopped with the DELETED status.
        if (!downloadTask.isActive())
        {
          downloadTask.cleanupFiles();
        }
        downloadTask.deleteOnFail = true;
        downloadTask.markStopped(true, 0, "", TaskStatus2.DELETED);
      }
      synchronized (taskManager.tasks) {
        taskManager.tasks.remove(task);
      }
      // Completed tasks keep their state; the others are updated to PAUSED.
      if (state != TaskStatus2.COMPLETE)
      {
        TaskManager.updateState(downloadTask, TaskStatus2.PAUSED.ordinal());
      }
      taskManager.flush();
      HistoryTaskDb dbHelper = taskManager.historyDb;
      // Database failures are printed and ignored, so a failed row removal never keeps the
      // shared-task row, or in deleteTaskRecord the file cleanup, from running.
      try {
        dbHelper.getWritableDatabase().delete("history_task_table", "saveDir=? and saveName=?", new String[] { task.getDir(), task.getName() });
      }
      catch (Throwable e1) {
        e1.printStackTrace();
      }
      ShareTaskDb dbHelper1 = taskManager.shareDb;
      try {
        dbHelper1.getWritableDatabase().delete("share_down_task_table", "saveDir=? and saveName=?", new String[] { task.getDir(), task.getName() });
      }
      catch (Throwable e1) {
        e1.printStackTrace();
      }
    }
  }

  @Override
  public final void deleteTaskRecord(TaskInfo taskInfo) {
    TaskManager taskManager = TaskManager.getInstance();
    HistoryTaskDb dbHelper = taskManager.historyDb;
    String dir = taskInfo.dir;
    String name = taskInfo.name;
    try {
      dbHelper.getWritableDatabase().delete("history_task_table", "saveDir=? and saveName=?", new String[] { dir, name });
    }
    catch (Throwable e1) {
      e1.printStackTrace();
    }
    ShareTaskDb dbHelper1 = taskManager.shareDb;
    String dir1 = taskInfo.dir;
    String name1 = taskInfo.name;
    try {
      dbHelper1.getWritableDatabase().delete("share_down_task_table", "saveDir=? and saveName=?", new String[] { dir1, name1 });
    }
    catch (Throwable e1) {
      e1.printStackTrace();
    }

    // A throwaway task built from only the directory and name removes the record's files on disk.
    new DownloadTask(taskInfo.dir, taskInfo.name).cleanupFiles();
  }

  @Override
  public final void pauseAll() {
    TaskManager taskManager = TaskManager.getInstance();
    // Only raises the shared allPaused flag; nothing here stops running tasks directly.
    taskManager.allPaused = true;
  }

  private DownloadManagerImpl()
  {
	  // Building this singleton also creates the TaskManager singleton, and since instance is
	  // initialised in its field declaration this happens when the class loads.
	  TaskManager.getInstance();
  }

  public static DownloadManagerImpl getInstance() {
    return instance;
  }


  @Override
  public final List<Task> getHistoryTasks() {
    TaskManager taskManager = TaskManager.getInstance();
    return taskManager.getHistoryTasks();
  }

  @Override
  public final void registerListener(DownloaderTaskListener listener) {
    ListenerRegistry.getInstance().register(listener);
  }


  @Override
  public final void init() {
    DownloadEngine.init();
  }
}
