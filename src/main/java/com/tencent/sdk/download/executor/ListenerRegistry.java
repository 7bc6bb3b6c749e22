/*
 * Keeps one process-wide pool of daemon worker threads and a list of DownloaderTaskListener
 * objects, and passes download events on to those listeners. A single task's events come in
 * through relay, where each callback maps to one Subloop method. The loop* methods report the task
 * loop starting, stopping or being held. Every event goes through deliver, which calls the
 * listeners in the order they were added.
 */
package com.tencent.sdk.download.executor;

import com.tencent.downloader.task.DownloaderTaskListener;
import com.tencent.sdk.download.ResultCallback;
import com.tencent.sdk.download.engine.DownloadTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The engine's thread pool for connections and probes, and the downloader listeners registered
 * with it: relay, a callback each started task carries, hands its events on to them, as the
 * loop* methods do the task loop's.
 */
public final class ListenerRegistry {
	private static final ListenerRegistry instance = new ListenerRegistry();

	/**
	 * The threads are daemon threads, so a pooled worker never keeps the process alive. The cached
	 * pool starts a thread for each concurrent job and reuses idle threads.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "download-worker");
		t.setDaemon(true);
		return t;
	});
	/**
	 * The list is copy-on-write, so deliver can iterate over it while another thread registers a
	 * listener, with no lock and no ConcurrentModificationException.
	 */
	public final List<DownloaderTaskListener> listeners = new CopyOnWriteArrayList<DownloaderTaskListener>();

	private ListenerRegistry() {
	}

	public static ListenerRegistry getInstance() {
		return instance;
	}

	public Future<?> submit(Runnable r) {
		return executor.submit(r);
	}

	public void register(DownloaderTaskListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	private interface Delivery {
		void to(DownloaderTaskListener l);
	}

	/** A listener's fault must not end the task's run. */
	private void deliver(Delivery d) {
		for (DownloaderTaskListener l : listeners) {
			try {
				d.to(l);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * TaskManager.start adds this callback to every task's notifier, so each task's events reach
	 * every registered listener. A task's success is reported as onTaskCompletedSubloop.
	 */
	public final ResultCallback relay = new ResultCallback() {
		public void onStarted(DownloadTask task) {
			deliver(l -> l.onTaskStartedSubloop(task));
		}

		public void onDetected(DownloadTask task) {
			deliver(l -> l.onTaskDetectedSubloop(task));
		}

		public void onReceived(DownloadTask task) {
			deliver(l -> l.onTaskReceivedSubloop(task));
		}

		public void onPaused(DownloadTask task) {
			deliver(l -> l.onTaskPausedSubloop(task));
		}

		public void onFailed(DownloadTask task) {
			deliver(l -> l.onTaskFailedSubloop(task));
		}

		public void onSucceed(DownloadTask task) {
			deliver(l -> l.onTaskCompletedSubloop(task));
		}
	};

	public void loopStarted() {
		deliver(DownloaderTaskListener::onLoopStarted);
	}

	public void loopStopped() {
		deliver(DownloaderTaskListener::onLoopStopped);
	}

	public void loopPaused() {
		deliver(DownloaderTaskListener::onLoopPaused);
	}
}
