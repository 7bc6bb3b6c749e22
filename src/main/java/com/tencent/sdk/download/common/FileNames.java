/*
 * Derives the temporary and config file names that sit beside a download's final file, and holds
 * the engine's progress and write-back timings.
 */
package com.tencent.sdk.download.common;

import android.text.TextUtils;

/**
 * Names of a task's files beside the saved file, and the write-back timings.
 */
public final class FileNames {
	/** Longest time one write-back pass may take, in ms. */
	public static final long LOOP_TIMEOUT = 1000;

	private FileNames() {
	}

	/** The data file while the download runs. */
	public static String tempName(String name) {
		// For example, "game.apk" downloads into "game.apk.tmp".
		return name + ".tmp";
	}

	/** The resume config beside the data. */
	public static String configName(String name) {
		return name + ".cfg";
	}

	/** The caller gave a name that can be used as a file name as it is. */
	public static boolean isDirectName(String name) {
		// Rejects an empty name, any name containing '/', and "." or "..", which name the
		// directory itself or its parent.
		return !TextUtils.isEmpty(name) && name.indexOf('/') < 0 && !".".equals(name) && !"..".equals(name);
	}

	/** How often progress is published, in ms. */
	public static long getFlushInterval() {
		return 300;
	}
}
