/*
 * Singleton that records changes of the access type while registered. register subscribes a
 * default-network callback whose onAvailable and onLost handlers read the current state through
 * NetUtil.getNetworkState and pass it to record. record stores only real changes in two parallel
 * lists, with timestamps and texts, pruning entries older than ten minutes. getNetworkChangeInfo
 * reads those entries for a time window. Every method that touches the shared state is
 * synchronized, because the callbacks run on a system thread.
 */
package com.tencent.gcloud.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 网络切换监控类: while the netChange switch is on, records each change of the access type
 * ("time:from-to") for the last ten minutes.
 */
public class NetworkChangeMonitor {
    private static final String TAG = ConfigConsts.LOG_TAG;
    private static final long KEEP_TIME = 10 * 60 * 1000;

    /**
     * times and changes are parallel: index i of one always belongs to index i of the other, so
     * they must be added and removed together.
     */
    private final List<Long> times = new ArrayList<>();
    private final List<String> changes = new ArrayList<>();
    /**
     * Non-null exactly while registered. It doubles as the guard against registering twice.
     */
    private ConnectivityManager.NetworkCallback callback = null;
    /**
     * Seeded at register time, so the first recorded change has a real "from" state.
     */
    private String lastState = "";

    private NetworkChangeMonitor() {
    }

    private static class NetworkChangeMonitorInstance {
        private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();
    }

    public static NetworkChangeMonitor getInstance() {
        return NetworkChangeMonitorInstance.INSTANCE;
    }

    public synchronized void register() {
        final Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null || !TransceiverManager.getInstance().getControlConfig().getNetChangeAvailable()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LogUtil.e(TAG, "[NetworkChangeMonitor.register] not init, switch off or os too old");
            return;
        }
        if (callback != null) {
            LogUtil.w(TAG, "[NetworkChangeMonitor.register] already registered");
            return;
        }
        try {
            lastState = NetUtil.getNetworkState(context);
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    record(NetUtil.getNetworkState(context));
                }

                @Override
                public void onLost(Network network) {
                    record(NetUtil.getNetworkState(context));
                }
            };
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(callback);
        } catch (Exception e) {
            LogUtil.e(TAG, "[NetworkChangeMonitor.register]" + e.toString());
            // Reset on failure so that a later register call can try again.
            callback = null;
        }
    }

    public synchronized void unregister() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null || callback == null) {
            return;
        }
        try {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(callback);
        } catch (Exception e) {
            LogUtil.e(TAG, "[NetworkChangeMonitor.unregister]" + e.toString());
        }
        // Cleared even if unregistering threw, so register can subscribe afresh.
        callback = null;
    }

    private synchronized void record(String state) {
        // Callbacks can fire without a change of type, for example onAvailable on the same Wi-Fi,
        // and those are dropped.
        if (state.equals(lastState)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Old entries are pruned only when a new change arrives, so a quiet monitor can still hold
        // entries older than ten minutes; the window filter below handles that.
        while (!times.isEmpty() && times.get(0) < now - KEEP_TIME) {
            times.remove(0);
            changes.remove(0);
        }
        times.add(now);
        // Example: going from "wifi" to "none" at time T stores "T:wifi-none".
        changes.add(String.format("%d:%s-%s", now, lastState, state));
        lastState = state;
    }

    /**
     * The changes between fromMs and toMs, ';' after each; "" when there was none.
     */
    public synchronized String getNetworkChangeInfo(long fromMs, long toMs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times.size(); i++) {
            // Both bounds are inclusive, and entries are appended in time order.
            if (times.get(i) >= fromMs && times.get(i) <= toMs) {
                sb.append(changes.get(i)).append(';');
            }
        }
        return sb.toString();
    }
}
