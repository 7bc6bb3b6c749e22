/*
 * Checked exception for download requests that the engine does not accept.
 */
package com.tencent.sdk.common;

/**
 * A download request the engine refuses (missing url or callback).
 */
public class DownloadException extends Exception {
	public DownloadException(String message) {
		super(message);
	}
}
