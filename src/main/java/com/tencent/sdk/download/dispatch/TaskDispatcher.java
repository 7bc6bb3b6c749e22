/*
 * Keeps a copy-on-write list of active tasks that one lazily created save thread walks. Each
 * update adds an active task, writes its state to the task store and wakes the thread. A pause,
 * failure or success removes the task and records it. When no task remains, pending wake-ups of
 * the save thread are cancelled.
 */
package com.tencent.sdk.download.dispatch;

import com.tencent.download.save.SaveBuffer;
import com.tencent.download.save.SaveThread;
import com.tencent.download.save.Saveable;
import com.tencent.sdk.download.engine.DownloadTask;
import com.tencent.sdk.download.manager.TaskManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the write-back of every running task on one save thread, accounts the bytes they buffer
 * and records their state changes in the task databases.
 */
public final class TaskDispatcher implements Saveable {
	private static final TaskDispatcher instance = new TaskDispatcher();

	/**
	 * Copy-on-write, so the save thread can iterate while task threads add and remove entries
	 * without a lock.
	 */
	private final List<DownloadTask> running = new CopyOnWriteArrayList<DownloadTask>();
	private SaveThread saveThread;

	private TaskDispatcher() {
	}

	public static TaskDispatcher getInstance() {
		return instance;
	}

	/**
	 * Synchronized lazy creation, so the process gets at most one save thread, and it uses this
	 * dispatcher as its Saveable.
	 */
	private synchronized SaveThread saveThread() {
		if (saveThread == null) {
			saveThread = new SaveThread(this);
		}
		return saveThread;
	}

	/** Bytes received and not yet written, over all running tasks. */
	public long getBufferSize() {
		long size = 0;
		for (DownloadTask t : running) {
			SaveBuffer b = t.buffer;
			if (b != null) {
				// Tasks keep buffering while the sum is taken, so the total is only a snapshot.
				size += b.bufferedBytes;
			}
		}
		return size;
	}

	/** Wakes the save thread, also out of its pause between passes. */
	public void requestFlush() {
		SaveThread st = saveThread();
		st.wakeUp();
		synchronized (st.pauseLock) {
			st.pauseLock.notifyAll();
		}
	}

	/** One pass over the running tasks (deleted ones leave); true when one of them has more to write. */
	@Override
	public boolean save() {
		boolean more = false;
		for (DownloadTask t : running) {
			if (t.isDeleted()) {
				// Removal does not disturb the snapshot being iterated, so the deleted task still
				// gets this pass's save call.
				running.remove(t);
			}
			more |= t.save();
		}
		return more;
	}

	public void onTaskUpdate(DownloadTask task) {
		// Checking contains before add keeps each task in the list once; an inactive task is
		// recorded but not scheduled.
		if (task.isActive() && !running.contains(task)) {
			running.add(task);
		}
		record(task);
		requestFlush();
	}

	public void onPaused(DownloadTask task) {
		end(task);
	}

	public void onFailed(DownloadTask task) {
		end(task);
	}

	public void onSucceed(DownloadTask task) {
		end(task);
	}

	private void end(DownloadTask task) {
		running.remove(task);
		record(task);
		// With nothing left to save, the save thread's pending wake-ups are cancelled.
		if (running.isEmpty()) {
			saveThread().cancelWake();
		}
	}

	private void record(DownloadTask task) {
		// The store keeps the enum ordinal, so reordering TaskStatus2 changes the meaning of
		// stored rows.
		TaskManager.updateState(task, task.getState().ordinal());
		TaskManager.getInstance().flush();
	}
}
