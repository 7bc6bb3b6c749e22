/*
 * Read-only view of a managed download: its state and its target location.
 */
package com.tencent.sdk.download;

/**
 * A download task as the manager hands it out.
 */
public interface Task {
	TaskStatus2 getState();

	String getDir();

	String getName();
}
