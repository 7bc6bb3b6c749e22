/*
 * Fetches one byte range from a resolved target into memory and reports the outcome as a code.
 * execute() opens the connection through a Requester and applies the task's headers, then its own.
 * It demands a 206 whose Content-Range matches the range exactly, reads the body while not
 * cancelled, and keeps it only when its length equals the range. The connection is released at the
 * end of every path, and getData() stays null unless the result is 0.
 */
package com.tencent.sdk.download.engine.http;

import com.tencent.net.dns.DnsManager;
import com.tencent.net.dns.DnsTarget;
import com.tencent.sdk.base.env.Requester;
import com.tencent.sdk.download.engine.DownloadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Map;

/**
 * One Range GET of a byte range from a target, read whole into memory. Result codes: 0 the range
 * came back; -15 bad url; -16 cancelled; -66 an HTTP error status; -74 the answer is not the
 * range asked for; -48 a connection or read error.
 */
public final class SegmentRequest {
	public static final int ERR_URL = -15, ERR_CANCELLED = -16, ERR_STATUS = -66, ERR_RANGE = -74, ERR_IO = -48;

	/**
	 * Set from another thread; it is checked before opening, between reads and after the read
	 * loop.
	 */
	public volatile boolean cancelled;
	private final DnsTarget target;
	private final Map<String, String> headers;
	private final HttpRange.Range range;
	private final boolean followRedirects;
	private final DownloadTask task;
	final boolean backup;
	final DnsManager dnsManager;
	private final int timeoutSecs;
	private final Requester requester = new Requester();
	/**
	 * -1 until execute() has run.
	 */
	private int resultCode = -1;
	private byte[] data;

	public SegmentRequest(DnsTarget target, Map<String, String> headers, HttpRange.Range range, boolean followRedirects,
			DownloadTask task, boolean backup, DnsManager dnsManager, int timeoutSecs) {
		this.target = target;
		this.headers = headers;
		this.range = range;
		this.followRedirects = followRedirects;
		this.task = task;
		this.backup = backup;
		this.dnsManager = dnsManager;
		this.timeoutSecs = timeoutSecs;
	}

	public void execute() {
		if (cancelled) {
			resultCode = ERR_CANCELLED;
			return;
		}
		try {
			// The timeout is given in seconds and applies to both connect and read.
			HttpURLConnection conn = requester.open(getUrl(), timeoutSecs * 1000);
			conn.setInstanceFollowRedirects(followRedirects);
			if (task != null) {
				for (Map.Entry<String, String> h : task.headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// These headers come after the task's, so a header with the same name overrides it.
			// Range is set last and always wins.
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			conn.setRequestProperty("Range", range.header());
			int code = conn.getResponseCode();
			// Any 4xx or 5xx status.
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				resultCode = ERR_STATUS;
				return;
			}
			String cr = conn.getHeaderField("Content-Range");
			// A 200 carrying the whole file fails here as well. For example, range 100-199 needs a
			// header that starts with "bytes 100-199/".
			if (code != HttpURLConnection.HTTP_PARTIAL || cr == null || !cr.startsWith("bytes " + range.start + "-" + range.end + "/")) {
				resultCode = ERR_RANGE;
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16 * 1024];
			try (InputStream in = conn.getInputStream()) {
				int n;
				// The flag is checked only between reads, so a read that is already blocked ends
				// by timeout.
				while (!cancelled && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
			if (cancelled) {
				resultCode = ERR_CANCELLED;
			} else if (out.size() != range.end - range.start + 1) {
				resultCode = ERR_RANGE;
			} else {
				data = out.toByteArray();
				resultCode = 0;
			}
		} catch (MalformedURLException e) {
			resultCode = ERR_URL;
		} catch (IOException e) {
			// An I/O error after cancellation is reported as cancelled, not as an I/O failure.
			resultCode = cancelled ? ERR_CANCELLED : ERR_IO;
		} finally {
			// Runs on every path, including the early returns after a bad status or range.
			requester.release();
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The target's address is used as the full request url.
	 */
	public String getUrl() {
		return target.getAddress();
	}
}
