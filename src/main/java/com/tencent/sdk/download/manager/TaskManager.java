/*
 * Tracks the process's DownloadTask objects, runs started tasks from a priority queue on their own
 * threads, and saves each task's state to the history and share databases. start records the task,
 * attaches the registry's relay, queues the task, marks and flushes its row, then calls schedule.
 * Under the manager's lock, schedule moves queued tasks into running and starts a thread for each.
 * When that thread ends, its finally block removes the task from running and calls schedule again,
 * so the next task takes the free slot. updateState only marks a row; nothing reaches a database
 * until flush.
 */
package com.tencent.sdk.download.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.download.db.HistoryTaskDb;
import com.tencent.download.db.ShareTaskDb;
import com.tencent.sdk.download.Task;
import com.tencent.sdk.download.TaskStatus2;
import com.tencent.sdk.download.engine.DownloadEngine;
import com.tencent.sdk.download.engine.DownloadTask;
import com.tencent.sdk.download.executor.ListenerRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The tasks this process holds: started ones run each on its own thread, at most MAX_RUNNING at
 * a time in priority order (DownloadTask.compareTo), none while allPaused; ended ones stay as
 * history until deleted. Their states go to both task databases on flush().
 */
public final class TaskManager {
	static final int MAX_RUNNING = 3;
	private static TaskManager instance;

	public final HistoryTaskDb historyDb;
	public final ShareTaskDb shareDb;
	/**
	 * This is a synchronized list, but iterating over it still needs its lock, which start and
	 * getHistoryTasks take.
	 */
	public final List<DownloadTask> tasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
	/**
	 * While this is true, schedule moves no queued task into running. Tasks that are already
	 * running are left alone.
	 */
	public volatile boolean allPaused;
	private final List<DownloadTask> queued = new ArrayList<DownloadTask>();
	private final List<DownloadTask> running = new ArrayList<DownloadTask>();
	/**
	 * Holds the latest state for each task: a second updateState before a flush overwrites the
	 * first. LinkedHashMap keeps the order in which tasks were first marked.
	 */
	private final Map<DownloadTask, Integer> dirty = new LinkedHashMap<DownloadTask, Integer>();
	private final AtomicLong sequence = new AtomicLong();

	private TaskManager() {
		historyDb = HistoryTaskDb.getInstance(DownloadEngine.getContext());
		shareDb = ShareTaskDb.getInstance(DownloadEngine.getContext());
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/** Queues a task and runs it when its turn comes. */
	public void start(DownloadTask task) {
		// Every start takes a fresh number, including a second start of the same task; the number
		// names the worker thread.
		task.sequence = sequence.getAndIncrement();
		synchronized (tasks) {
			if (!tasks.contains(task)) {
				tasks.add(task);
			}
		}
		// Locks the notifier's list so that the relay is added only once, even when start runs for
		// the same task on two threads.
		synchronized (task.notifier.listeners) {
			if (!task.notifier.listeners.contains(ListenerRegistry.getInstance().relay)) {
				task.notifier.listeners.add(ListenerRegistry.getInstance().relay);
			}
		}
		synchronized (this) {
			queued.add(task);
		}
		// The row is written before scheduling, so the database holds the task while it waits for
		// a free slot.
		updateState(task, task.getState().ordinal());
		flush();
		schedule();
	}

	/** Starts what may run now and tells the listeners when the loop starts or is held. */
	private void schedule() {
		List<DownloadTask> toRun = new ArrayList<DownloadTask>();
		boolean wasIdle, idle, held;
		synchronized (this) {
			wasIdle = running.isEmpty();
			// Drops queued tasks that are no longer in tasks, so a task taken out of tasks does
			// not start.
			queued.retainAll(tasks);
			// Sorts by DownloadTask's natural order, so index 0 is the next task to run.
			Collections.sort(queued);
			// Example: with two tasks running and four queued, and not paused, one task moves,
			// leaving three running and three queued.
			while (!allPaused && running.size() < MAX_RUNNING && queued.size() > 0) {
				DownloadTask t = queued.remove(0);
				running.add(t);
				toRun.add(t);
			}
			idle = running.isEmpty();
			// held means work is waiting but allPaused stops it, and listeners then hear
			// loopPaused.
			held = allPaused && queued.size() > 0;
		}
		ListenerRegistry registry = ListenerRegistry.getInstance();
		// The listeners are called after the lock is released, so they never run while holding the
		// manager's lock.
		if (wasIdle && !idle) {
			registry.loopStarted();
		}
		if (held) {
			registry.loopPaused();
		}
		for (final DownloadTask t : toRun) {
			new Thread(() -> {
				try {
					t.run();
				} finally {
					boolean last;
					synchronized (TaskManager.this) {
						running.remove(t);
						// The loop stops when nothing is running and nothing is queued, or when
						// what is queued is held by allPaused.
						last = running.isEmpty() && (allPaused || queued.isEmpty());
					}
					if (last) {
						ListenerRegistry.getInstance().loopStopped();
					}
					// Runs even when t.run throws, so the freed slot is always offered to the
					// queue.
					schedule();
				}
			}, "download-task-" + t.sequence).start();
		}
	}

	/** Ended tasks (paused, complete, failed) the manager still holds. */
	public List<Task> getHistoryTasks() {
		List<Task> list = new ArrayList<Task>();
		synchronized (tasks) {
			for (DownloadTask t : tasks) {
				// Counts on TaskStatus2 declaring every ended state after DOWNLOADING.
				if (t.getState().ordinal() > TaskStatus2.DOWNLOADING.ordinal()) {
					list.add(t);
				}
			}
		}
		return list;
	}

	/** Marks a task's row to be written with this state (a TaskStatus2 ordinal). */
	public static void updateState(DownloadTask task, int state) {
		TaskManager tm = getInstance();
		synchronized (tm.dirty) {
			tm.dirty.put(task, state);
		}
	}

	/** Writes the marked rows, keyed by saveDir and saveName, to both databases; deleted tasks have none. */
	public synchronized void flush() {
		Map<DownloadTask, Integer> rows;
		synchronized (dirty) {
			// Copies and clears the marks under the dirty lock, so updateState callers never wait
			// on database work. Marks made during the writes wait for the next flush.
			rows = new LinkedHashMap<DownloadTask, Integer>(dirty);
			dirty.clear();
		}
		for (Map.Entry<DownloadTask, Integer> e : rows.entrySet()) {
			DownloadTask t = e.getKey();
			if (t.isDeleted()) {
				continue;
			}
			// The stored value is a TaskStatus2 ordinal; an ordinal out of range throws here.
			TaskStatus2 status = TaskStatus2.values()[e.getValue()];
			ContentValues cv = new ContentValues();
			cv.put("taskid", t.fileHash);
			cv.put("type", 0);
			cv.put("knownsize", t.getKnownSize());
			cv.put("category", t.getCategory().ordinal());
			cv.put("priority", t.getPriority().ordinal());
			cv.put("url", t.getSourceUrl());
			cv.put("saveDir", t.getDir());
			cv.put("saveName", t.getName());
			cv.put("totalLen", t.getTotalSize());
			cv.put("rcvLen", t.getDownloadedLength());
			cv.put("pencent", t.getProgressPercent());
			cv.put("lastModifytime", System.currentTimeMillis());
			cv.put("status", HistoryTaskDb.normalizeStatus(status));
			write(historyDb, "history_task_table", cv);
			// Each database maps the status its own way. cv is reused for the second write, and
			// only its status value changes.
			cv.put("status", ShareTaskDb.normalizeStatus(status));
			write(shareDb, "share_down_task_table", cv);
		}
	}

	private static void write(SQLiteOpenHelper helper, String table, ContentValues cv) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			String[] key = new String[] { cv.getAsString("saveDir"), cv.getAsString("saveName") };
			// Updates by saveDir and saveName, and inserts only when no row matched.
			if (db.update(table, cv, "saveDir=? and saveName=?", key) == 0) {
				db.insert(table, null, cv);
			}
		} catch (Throwable e) {
			// Failures are printed and swallowed, so one failing database does not stop the other
			// write or the rest of flush.
			e.printStackTrace();
		}
	}
}
