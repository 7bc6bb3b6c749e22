/*
 * Runs one POST per execute call on a fresh thread named "tgpa_cloud_request": post builds a JSON
 * body naming the request type and the device, sends it to the chosen base URL plus the type's
 * path, and returns the answer text. execute turns the outcome into a ResultCode and calls the
 * callback exactly once, on that worker thread, not the caller's.
 */
package com.tencent.kgvmp.json;

import android.os.Build;

import com.tencent.kgvmp.config.CloudUrls;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.report.ResultCode;
import com.tencent.kgvmp.util.AppContext;
import com.tencent.kgvmp.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A request to the cloud service (CloudUrls; the test server while debugging), run on its own
 * thread. The body names the request, the package and the device; the answer is handed on as text.
 */
public class CloudRequest {

    /**
     * Each type's path is appended to the base URL, e.g. CloudContrl posts to the base plus
     * "/tgpa/cloudcontrl"; its name() is also sent as "type".
     */
    public enum RequestType {
        CloudContrl("/tgpa/cloudcontrl");

        private final String path;

        RequestType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    private final RequestType type;

    public CloudRequest(RequestType type) {
        this.type = type;
    }

    public void execute(final ResultCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String data = null;
                ResultCode code;
                try {
                    data = post();
                    // A null answer means a status other than 200; any exception, JSON or network,
                    // becomes NETWORK_ERROR with null data.
                    code = data == null ? ResultCode.SERVER_ERROR : ResultCode.VMP_SUCCESS;
                } catch (Exception e) {
                    Logger2.logException("cloud request failed: " + type, e);
                    code = ResultCode.NETWORK_ERROR;
                }
                callback.onResult(code, data);
            }
        }, "tgpa_cloud_request");
        thread.start();
    }

    /** The answer, or null when the server does not answer 200. */
    private String post() throws Exception {
        // The debug flag is read on every request, so changing it redirects the next one.
        String base = FeatureFlags.isDebugEnabled() ? CloudUrls.TEST_CLOUD_URL : CloudUrls.CLOUD_URL;
        JSONObject body = new JSONObject();
        body.put("type", type.name());
        body.put("package", AppContext.getPackageName());
        body.put("brand", Build.BRAND);
        body.put("model", Build.MODEL);
        body.put("sdk", Build.VERSION.SDK_INT);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + type.getPath()).openConnection();
        // Both limits are timeoutSeconds in milliseconds, e.g. a value of 5 gives 5000.
        connection.setConnectTimeout(CloudUrls.timeoutSeconds * 1000);
        connection.setReadTimeout(CloudUrls.timeoutSeconds * 1000);
        connection.setRequestMethod("POST");
        // Needed before getOutputStream, which writes the body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Redirects and errors give null; the second getResponseCode call reuses the status
            // already received.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger2.log("TGPA", "cloud request answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at the end, which ends the loop.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including a failed write or read, and releases the connection.
            connection.disconnect();
        }
    }
}
