/*
 * Provides null-tolerant emptiness checks, UTF-8 percent-encoding of report fields, and device and
 * app identifiers read through the engine's application context.
 */
package com.tencent.sdk.base.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.sdk.download.engine.DownloadEngine;

import java.net.URLEncoder;

/**
 * Checks and encodings shared by the download engine and its report lines.
 */
public final class CheckUtil {
	private CheckUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(byte[] data) {
		return data == null || data.length == 0;
	}

	/** Data read back for verification is unusable when nothing came back. */
	public static boolean isCorrupt(byte[] data) {
		// Only null or zero-length data counts as corrupt; the content itself is never inspected.
		return isEmpty(data);
	}

	/** Percent-encodes a value so that ',', ';' and ':' cannot break a report line. */
	public static String encode(String value) {
		// Null encodes to an empty field, and so does a failure of the encoder.
		if (value == null) {
			return "";
		}
		try {
			// Spaces become '+' and ',' becomes %2C; for example, "a,b c" gives "a%2Cb+c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Encodes a url for a report line; with hideQuery the query (scheduler keys) is left out. */
	public static String encodeUrl(String url, boolean hideQuery) {
		if (url != null && hideQuery) {
			int q = url.indexOf('?');
			if (q >= 0) {
				url = url.substring(0, q);
			}
		}
		return encode(url);
	}

	public static String deviceId() {
		// Reads the Android ID from the secure settings of the engine's context.
		return Settings.Secure.getString(DownloadEngine.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String simCode() {
		TelephonyManager tm = (TelephonyManager) DownloadEngine.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the MCC and MNC digits of the SIM operator, as the telephony service reports
		// them.
		return tm.getSimOperator();
	}

	public static String appKey() {
		return DownloadEngine.getContext().getPackageName();
	}
}
