/*
 * Wraps one HttpURLConnection so that another thread can cut it off. open() registers the
 * connection, release() disconnects it, and cancel() also refuses every later open.
 */
package com.tencent.sdk.base.env;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Handle of one in-flight HTTP request: release() drops the connection, cancel()/abort() also
 * refuse any further request through this handle.
 */
public final class Requester {
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled;

	public HttpURLConnection open(String url, int timeoutMs) throws IOException {
		if (cancelled) {
			throw new IOException("cancelled");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		connection = conn;
		// Checked again after registering, because cancel() may run between the first check and
		// the assignment and then find no connection to disconnect.
		if (cancelled) {
			conn.disconnect();
			throw new IOException("cancelled");
		}
		return conn;
	}

	public void release() {
		HttpURLConnection conn = connection;
		// Cleared before disconnecting, so a later release finds nothing left to disconnect.
		connection = null;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public void cancel() {
		cancelled = true;
		release();
	}

	public void abort() {
		cancel();
	}
}
