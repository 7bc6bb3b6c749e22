/*
 * Holds one task's status and queues one event for each status change it accepts. Stopped and
 * deleted tasks refuse further moves, so callbacks never see a stopped task resume within a run.
 * start() resets both the status and the queue for a new run.
 */
package com.tencent.sdk.download.engine;

import com.tencent.sdk.download.ResultCallback;
import com.tencent.sdk.download.TaskStatus2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * State of one task and the queue of its events, which the task's thread delivers.
 */
public final class TaskNotifier {
	public enum Event {
		Inform_Pending, Inform_Started, Inform_Detected, Inform_Received, Inform_Paused, Inform_Failed, Inform_Succeed, Inform_Deleted
	}

	public final DownloadTask task;
	public final List<ResultCallback> listeners = new ArrayList<ResultCallback>();
	public final List<ResultCallback> callbacks = new ArrayList<ResultCallback>();
	public volatile TaskStatus2 status = TaskStatus2.PENDING;
	public volatile boolean running;
	public int costMillis;
	/**
	 * Unbounded, so posting an event never blocks the caller.
	 */
	public final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

	public TaskNotifier(DownloadTask task) {
		this.task = task;
	}

	/** A new run: events of an earlier run are dropped and the task is pending again. */
	public synchronized void start() {
		// Clearing first keeps stale events of the earlier run away from the callbacks.
		events.clear();
		status = TaskStatus2.PENDING;
	}

	/**
	 * Sets the state and posts its event. A stopped task (paused, complete, failed) only moves on
	 * to DELETED, and a deleted one stays deleted.
	 */
	public synchronized void updateStatus(TaskStatus2 next) {
		TaskStatus2 cur = status;
		// Stopped states are those ordered after DOWNLOADING; for example, PAUSED cannot become
		// DOWNLOADING again before start(). The update is then dropped and no event is posted.
		if (cur == TaskStatus2.DELETED || (cur.ordinal() > TaskStatus2.DOWNLOADING.ordinal() && next != TaskStatus2.DELETED)) {
			return;
		}
		status = next;
		switch (next) {
		case PENDING:
			post(Event.Inform_Pending);
			break;
		case STARTED:
			post(Event.Inform_Started);
			break;
		case DOWNLOADING:
			// Received data is reported for DOWNLOADING; this method never posts Inform_Detected.
			post(Event.Inform_Received);
			break;
		case PAUSED:
		// Both kinds of pause post the same event, and only the status field tells them apart.
		case USERPAUSED:
			post(Event.Inform_Paused);
			break;
		case COMPLETE:
			post(Event.Inform_Succeed);
			break;
		case FAILED:
			post(Event.Inform_Failed);
			break;
		// Only DELETED reaches this branch.
		default:
			post(Event.Inform_Deleted);
			break;
		}
	}

	public void post(Event event) {
		events.offer(event);
	}
}
