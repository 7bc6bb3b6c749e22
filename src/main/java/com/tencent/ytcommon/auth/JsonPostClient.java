/*
 * Sends a JSON body by HTTP POST and returns the response body as a string. postJson opens the
 * connection with a timeout, writes the JSON as UTF-8 when it is non-empty, and then readResponse
 * reports the outcome both through the return value and through the optional callback.
 */
package com.tencent.ytcommon.auth;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonPostClient {

	/**
	 * 发送Json请求
	 * 
	 * @throws IOException
	 */
	public static String postJson(String urlStr, String json,
			ResponseCallback callback) throws IOException {
		// 10000 ms applies to both the connect timeout and the read timeout.
		HttpURLConnection conn = openConnection2(urlStr, 10000);
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestMethod("POST");

		// With null or empty json no body is written and output is never enabled, so the POST goes
		// out without a body.
		if (!TextUtils.isEmpty(json)) {// post json
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					out, "UTF-8"));
			writer.write(json);
			writer.flush();
			writer.close();
			out.close();
		}

		return readResponse(conn, callback);
	}

	/**
	 * 创建URL连接
	 * 
	 * @param urlStr
	 *            URL地址
	 * @param timeout
	 *            连接及读取超时时间
	 * @throws IOException
	 */
	private static HttpURLConnection openConnection2(String urlStr, int timeout)
			throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	/**
	 * 读取请求结果
	 * 
	 * @throws IOException
	 */
	private static String readResponse(HttpURLConnection conn,
			ResponseCallback callback) throws IOException {

		int statusCode = conn.getResponseCode();
		// Only status 200 counts as success; any other code, including other 2xx codes, returns
		// null and calls onFailure with that code.
		if (statusCode == HttpURLConnection.HTTP_OK) {

			InputStream is = conn.getInputStream();
			StringBuilder sb = new StringBuilder();
			byte[] code = new byte[1024];
			for (int n = is.read(code); n != -1; n = is.read(code)) {
				// Each read of up to 1024 bytes is decoded with the platform default charset and
				// appended.
				sb.append(new String(code, 0, n));
			}
			is.close();

			String response = sb.toString();
			// The callback is optional, and the same response string is passed to it and returned.
			if (callback != null) {
				callback.onSuccess(response);
			}
			return response;
		}

		if (callback != null) {
			callback.onFailure(statusCode);
		}
		return null;
	}

	/**
	 * 请求结果回调接口
	 */
	public interface ResponseCallback {

		void onSuccess(String response);

		/**
		 * 请求返回非200状态码
		 * 
		 * @param statusCode
		 */
		void onFailure(int statusCode);
	}

}
