package com.tencent.sdk.download.executor;

import com.tencent.sdk.download.DownloadListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The engine's thread pool for connections and probes, and the listeners registered with it.
 */
public final class ListenerRegistry {
	private static final ListenerRegistry instance = new ListenerRegistry();

	public final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "download-worker");
		t.setDaemon(true);
		return t;
	});
	public final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

	private ListenerRegistry() {
	}

	public static ListenerRegistry getInstance() {
		return instance;
	}

	public Future<?> submit(Runnable r) {
		return executor.submit(r);
	}

	public void register(DownloadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** A connection's pending run. */
	public static final class TaskFuture {
		public final Future<?> future;

		public TaskFuture(Future<?> future) {
			this.future = future;
		}
	}
}
