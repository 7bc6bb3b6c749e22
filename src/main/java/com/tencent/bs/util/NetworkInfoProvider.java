/*
 * Keeps a NetworkStatus in a volatile static and rebuilds it from the active NetworkInfo. Readers
 * get the cached value, which is refreshed lazily while its state is still UN_DETECT.
 * refreshNetworkState builds a whole new NetworkStatus and swaps it in with one assignment, so a
 * reader never sees a half-filled object. isNetworkAvailable bypasses the cache. Without an
 * SdkContext context nothing is read and the cached status is left as it was.
 */
package com.tencent.bs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.tencent.bs.SdkContext;
import com.tencent.bs.monitor.MonitorEvent;
import com.tencent.bs.monitor.NetworkStatus;

/**
 * The network state: getNetworkState is the last one read (read once on first use),
 * refreshNetworkState reads it again from ConnectivityManager, isNetworkAvailable asks it live.
 */
public class NetworkInfoProvider {
    /**
     * volatile makes the reference set under the class lock in refreshNetworkState visible to
     * readers that take no lock.
     */
    private static volatile NetworkStatus status = new NetworkStatus();

    public static MonitorEvent getNetworkState() {
        // Until a refresh actually sets a state, every call tries again. Once any state is set,
        // including NO_NETWORK, only an explicit refreshNetworkState changes it.
        if (status.state == MonitorEvent.UN_DETECT) {
            refreshNetworkState();
        }
        return status.state;
    }

    public static NetworkStatus getNetworkStatus() {
        // Called for its lazy first refresh. status is then read again so the caller gets the
        // object that refresh may have installed.
        getNetworkState();
        return status;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // A missing context and a failed lookup both give null here, which counts as not
        // available.
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork() {
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            // An exception from the system service lookup is logged and treated as having no
            // active network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger2.e("NetworkInfoProvider_", "getActiveNetworkInfo " + e);
            return null;
        }
    }

    public static synchronized void refreshNetworkState() {
        // Returning early keeps the previous status rather than marking the network as missing
        // when the SDK has no context yet.
        if (SdkContext.getInstance().getContext() == null) {
            return;
        }
        NetworkInfo info = activeNetwork();
        NetworkStatus s = new NetworkStatus();
        // A network that exists but is not connected counts as NO_NETWORK, the same as having no
        // network at all.
        if (info == null || !info.isConnected()) {
            s.state = MonitorEvent.NO_NETWORK;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            s.state = MonitorEvent.WIFI;
            s.wifiName = StringUtils2.nullToEmpty(info.getExtraInfo());
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            s.state = mobileState(info.getSubtype());
            s.networkType = info.getSubtype();
            s.apnName = StringUtils2.nullToEmpty(info.getExtraInfo());
            // wap is true whenever a default proxy host is set.
            s.wap = Proxy.getDefaultHost() != null;
            // The operator is optional: a failure here leaves networkOperator unset, and the rest
            // of the status is still published.
            try {
                TelephonyManager tm = (TelephonyManager) SdkContext.getInstance().getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                s.networkOperator = StringUtils2.nullToEmpty(tm.getNetworkOperator());
            } catch (Exception ignored) {
            }
        } else {
            s.state = MonitorEvent.OTHER;
        }
        // This single assignment publishes the finished object to readers.
        status = s;
    }

    private static MonitorEvent mobileState(int subtype) {
        // Only the listed 2G types, LTE and NR are named. Every other subtype, including
        // NETWORK_TYPE_UNKNOWN and HSPA, is reported as MOBILE_3G.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return MonitorEvent.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return MonitorEvent.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return MonitorEvent.MOBILE_5G;
            default:
                return MonitorEvent.MOBILE_3G;
        }
    }
}
