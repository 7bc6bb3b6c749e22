/*
 * Sends one error report as a form-style POST body to a fixed sentry endpoint, tagged with the
 * device brand, model and OS release. Every exception is caught and logged, and a non-200 reply is
 * only logged, so the caller never sees a failure.
 */
package com.tencent.slugsdk.webview;

import android.util.Log;

import com.tencent.msdk.tools.Logger;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SentryReporter {

  public static void sendReport(String errorCode, String errorMsg, String errorUrl) {
    HttpURLConnection conn = null;
    try {
      Log.d("mobileVersion", "reportFn: " + android.os.Build.VERSION.SDK_INT);
      // Null inputs become empty strings so the joined body never contains the text null.
      if (errorCode == null) {
        errorCode = "";
      }
      if (errorMsg == null) {
        errorMsg = "";
      }
      if (errorUrl == null) {
        errorUrl = "";
      }
      String brand = URLEncoder.encode(android.os.Build.BRAND, "UTF-8");
      String model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
      String osversion = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");

      // only the query part of the page url is encoded
      if (errorUrl != null) {
        int index = errorUrl.indexOf("?");
        if (index > -1) {
          errorUrl = errorUrl.substring(0, index) + URLEncoder.encode(errorUrl.substring(index), "UTF-8");
        }
      }
      String encodedCode = URLEncoder.encode(errorCode, "UTF-8");
      // Fields are joined with pipes in the order url, message, code, brand and model separated by
      // a space, then OS release.
      String body = "business=sdk&data=" + errorUrl + "|" + URLEncoder.encode(errorMsg, "UTF-8") + "|" + encodedCode + "|" + brand + " " + model + "|" + osversion;

      URL url = new URL("https://report.example/gingame/report/sentry");
      conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(3000);
      conn.setReadTimeout(3000);
      conn.setUseCaches(false);
      conn.setRequestProperty("connection", "keep-alive");
      conn.setRequestProperty("encoding", "UTF-8");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestMethod("POST");
      conn.connect();
      OutputStream os = conn.getOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
      BufferedWriter bufferedWriter = new BufferedWriter(writer);
      bufferedWriter.write(body);
      bufferedWriter.flush();

      // Reading the status completes the request; a non-200 code is logged and not retried.
      int code = conn.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) {
        Logger.d("report failed", "code:" + code);
      } else {
        Logger.d("report success", "code:" + code);
      }
      bufferedWriter.close();
      writer.close();
      os.close();
    } catch (Exception ex) {
      Logger.e("--Exception--", "reportFn error" + ex.getMessage());
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
