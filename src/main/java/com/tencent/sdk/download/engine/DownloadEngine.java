/*
 * Holds the engine's process-wide context, which is resolved lazily from the current application.
 * It also derives the default download directory under the app's files directory and sets the save
 * thread's idle wait.
 */
package com.tencent.sdk.download.engine;

import android.content.Context;

import java.io.File;

/**
 * Process-wide settings of the download engine: the application context, the default directory
 * and how long the save thread waits between passes.
 */
public final class DownloadEngine {
	/** Wait of the save thread between passes that found nothing, in ms. */
	public static int waitInterval = 100;
	private static volatile Context context;

	private DownloadEngine() {
	}

	public static void init() {
		// The result of mkdirs is ignored, so a directory that already exists is no problem.
		new File(getDefaultDir()).mkdirs();
	}

	/** The application this process runs. */
	public static Context getContext() {
		// Resolved through android.app.ActivityThread.currentApplication; any failure, for example
		// no application yet, becomes an IllegalStateException.
		if (context == null) {
			try {
				Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
				context = app.getApplicationContext();
			} catch (Exception e) {
				throw new IllegalStateException("no application", e);
			}
		}
		return context;
	}

	public static String getDefaultDir() {
		// For example, a files directory ".../files" gives ".../files/download".
		return new File(getContext().getFilesDir(), "download").getAbsolutePath();
	}
}
