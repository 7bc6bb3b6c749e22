/*
 * Extracts file names from Content-Disposition headers or URLs and classifies I/O failures by
 * their message text. It also deletes files, treating a missing file as already removed.
 */
package com.tencent.sdk.download.common;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File names from responses, error descriptions and file removal.
 */
public final class FileUtil {
	/**
	 * Captures the value after "filename=", quoted or bare, up to a quote or a semicolon; for
	 * example, attachment; filename="a b.apk" gives "a b.apk".
	 */
	private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	private FileUtil() {
	}

	/** The file name of a Content-Disposition header, or null. */
	public static String nameFromDisposition(String disposition) {
		if (TextUtils.isEmpty(disposition)) {
			return null;
		}
		Matcher m = FILENAME.matcher(disposition);
		return m.find() ? m.group(1).trim() : null;
	}

	/** The last path segment of the url, or null when it has none. */
	public static String nameFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String seg = Uri.parse(url).getLastPathSegment();
		return TextUtils.isEmpty(seg) ? null : seg;
	}

	public static String describe(Throwable t) {
		// For example, an IOException with message "x" becomes "IOException:x", and a null message
		// prints as "null".
		return t.getClass().getSimpleName() + ":" + t.getMessage();
	}

	public static boolean isNoSpace(Exception e) {
		return has(e, "ENOSPC", "No space left");
	}

	public static boolean isPermissionDenied(Exception e) {
		return has(e, "EACCES", "Permission denied");
	}

	public static boolean isIoError(Exception e) {
		return has(e, "EIO", "I/O error");
	}

	/**
	 * Matches the errno name or its text anywhere in the message; a null message matches nothing.
	 */
	private static boolean has(Exception e, String code, String text) {
		String msg = e.getMessage();
		return msg != null && (msg.contains(code) || msg.contains(text));
	}

	/** True when the file is gone afterwards. */
	public static boolean deleteFile(File file) {
		// A file that was already missing counts as deleted.
		return !file.exists() || file.delete();
	}
}
