/*
 * Lifecycle states in an order that the notifier relies on: every state after DOWNLOADING counts
 * as stopped.
 */
package com.tencent.sdk.download;

/**
 * State of a download task; the ordinal is what the task databases store.
 */
public enum TaskStatus2 {
	PENDING,
	STARTED,
	DOWNLOADING,
	PAUSED,
	USERPAUSED,
	COMPLETE,
	FAILED,
	DELETED
}
