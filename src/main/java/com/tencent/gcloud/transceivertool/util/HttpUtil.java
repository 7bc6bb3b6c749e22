/*
 * Blocking HTTP helper over HttpURLConnection with per-instance connect and read timeouts. The
 * public calls build a connection through open, which applies timeouts, method, content type and
 * authorization. They then write the body, check the status, and always disconnect in finally.
 * request returns the whole answer body as a UTF-8 string, while putFile streams a file with a
 * fixed length and returns the raw status code.
 */
package com.tencent.gcloud.transceivertool.util;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP(S) client of the SDK. get, post and postForm return the body of a 2xx answer, else null;
 * putFile returns the status, 0 when there was no answer.
 */
public class HttpUtil {
    /**
     * Both timeouts are in ms and start at ConfigConsts.MAX_HTTPSTIME. The setters only affect
     * connections opened afterwards.
     */
    private int mConnectTimeout = ConfigConsts.MAX_HTTPSTIME;
    private int mReadTimeout = ConfigConsts.MAX_HTTPSTIME;

    public void setmConnectTimeout(int ms) {
        mConnectTimeout = ms;
    }

    public void setmReadTimeout(int ms) {
        mReadTimeout = ms;
    }

    public String get(String url) {
        return request("GET", url, null, null, null);
    }

    public String post(String url, String jsonBody) {
        // bytes turns a null body into an empty array, so a POST always writes a body, possibly
        // empty.
        return request("POST", url, "application/json; charset=utf-8", null, bytes(jsonBody));
    }

    public String postForm(String url, String formBody) {
        return request("POST", url, "application/x-www-form-urlencoded", null, bytes(formBody));
    }

    /**
     * Any status is returned as-is, including non-2xx codes, so callers must check for success
     * themselves. The whole file is read into memory first.
     */
    public int putFile(String url, String authorization, String filePath) {
        HttpURLConnection conn = null;
        try {
            byte[] data = FileUtil.file2ByteArray(filePath);
            conn = open("PUT", url, "application/octet-stream", authorization);
            // With a fixed length the body is streamed with a known Content-Length instead of
            // being buffered by the connection.
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            return conn.getResponseCode();
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[HttpUtil.putFile]%s %s", url, e.toString()));
            // 0 stands for any failure before a status arrived: an unreadable file, a bad URL, or
            // a connection error.
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] bytes(String body) {
        return body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
    }

    private HttpURLConnection open(String method, String url, String type, String authorization) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mReadTimeout);
        conn.setRequestMethod(method);
        if (type != null) {
            conn.setRequestProperty("Content-Type", type);
        }
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        // Output is enabled for every method except GET, which lets POST and PUT write their body.
        conn.setDoOutput(!"GET".equals(method));
        return conn;
    }

    private String request(String method, String url, String type, String authorization, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = open(method, url, type, authorization);
            // get passes a null body, so nothing is written and a GET sends no body.
            if (body != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // On a non-2xx status the answer body is not read and the caller only sees null.
            if (code < 200 || code >= 300) {
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("[HttpUtil.request]%s %s status %d", method, url, code));
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            return buf.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[HttpUtil.request]%s %s %s", method, url, e.toString()));
            return null;
        } finally {
            // Disconnect runs on every path, including early returns and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
