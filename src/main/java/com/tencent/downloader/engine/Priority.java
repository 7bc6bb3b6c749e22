/*
 * Declaration order is the ranking, so inserting a new constant shifts the ordinal of every
 * constant after it.
 */
package com.tencent.downloader.engine;

/**
 * Priority of a download task; a higher ordinal runs first.
 */
public enum Priority {
	LOW,
	NORMAL,
	HIGH,
	URGENT
}
