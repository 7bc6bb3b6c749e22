/*
 * Computes MD5 over bytes, UTF-8 text or the content of a file. The 16-byte digest is rendered as
 * 32 lower-case hex digits. A file is streamed in 64 KiB chunks, so it is never held whole in
 * memory.
 */
package com.tencent.sdk.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public final class Md5Util {
	private Md5Util() {
	}

	public static String md5(byte[] data) {
		MessageDigest md = digest();
		md.update(data);
		return hex(md.digest());
	}

	public static String md5(String text) {
		return md5(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static String md5(File file) throws IOException {
		MessageDigest md = digest();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[64 * 1024];
			int n;
			// The loop ends at end of file, where read returns -1.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		}
		return hex(md.digest());
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The high nibble comes first, and the mask drops sign extension of negative bytes;
			// for example, byte 0xA5 gives "a5".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
