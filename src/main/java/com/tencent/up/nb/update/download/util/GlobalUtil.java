/*
 * Process-wide helpers for the download code: a counter for in-memory ids, and the name of the
 * active network read through the context that ParamManager holds.
 */
package com.tencent.up.nb.update.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.up.nb.ParamManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalUtil {
    /**
     * Starts at 0, so the first id is 1; AtomicInteger keeps ids distinct across threads.
     */
    private static final AtomicInteger sUUID = new AtomicInteger();

    public static int getMemUUID() {
        return sUUID.incrementAndGet();
    }

    /**
     * The active network: "wifi", the mobile access point's name (e.g. "cmwap", "3gnet") or
     * "mobile"; "" when unknown.
     */
    public static String getNetStatus() {
        Context context = ParamManager.getContext();
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No context, no connectivity service, or a network that is not connected all give the
        // empty string.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        // Lower-cased with a fixed locale, so "CMWAP" still matches the "wap" check in
        // DownloadSetting whatever the device language.
        return apn == null || apn.isEmpty() ? "mobile" : apn.toLowerCase(Locale.US);
    }
}
