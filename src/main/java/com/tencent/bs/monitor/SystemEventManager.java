/*
 * Lazily created singleton that owns one NetworkMonitor, registered with the SDK context during
 * construction. It turns each network change into at most one connected, disconnected or changed
 * notification. It decides which by comparing the state before and after NetworkInfoProvider
 * refreshes it. Listeners added here are handed straight to the monitor.
 */
package com.tencent.bs.monitor;

import android.net.NetworkInfo;

import com.tencent.bs.SdkContext;
import com.tencent.bs.util.NetworkInfoProvider;
import com.tencent.bs.util.Logger2;

public class SystemEventManager {

    public NetworkMonitor monitor;

    private SystemEventManager() {
        monitor = new NetworkMonitor();
        monitor.register(SdkContext.getInstance().getContext());
    }

    public static SystemEventManager instance = null;

    /**
     * Synchronized so that two threads calling first do not each build an instance and register a
     * second receiver.
     */
    public static synchronized SystemEventManager getInstance() {
        if (instance == null) {
            instance = new SystemEventManager();
        }
        return instance;
    }

    public void addListener(NetworkMonitor.MonitorListener listener) {
        monitor.addListener(listener);
    }

    public void forceGc() {
        System.gc();
    }

    /**
     * A null NetworkInfo is ignored, and equal old and new states notify nothing. For example,
     * going from UN_DETECT to NO_NETWORK calls notifyDisconnected(UN_DETECT), while going from
     * NO_NETWORK to any other state calls notifyConnected with the new state.
     */
    public void handleNetworkChange(NetworkInfo networkinfo) {
        if (networkinfo != null) {

            // The old state must be read before the refresh; reading it afterwards would always
            // compare equal.
            MonitorEvent oldNetworkState = NetworkInfoProvider.getNetworkState();
            NetworkInfoProvider.refreshNetworkState();
            MonitorEvent newNetworkState = NetworkInfoProvider.getNetworkState();
            if (oldNetworkState != newNetworkState) {
                if (oldNetworkState == MonitorEvent.NO_NETWORK) {
                    monitor.notifyConnected(newNetworkState);
                    Logger2.info("SystemEventManager_", "notifyConnected");
                } else if (newNetworkState == MonitorEvent.NO_NETWORK) {
                    monitor.notifyDisconnected(oldNetworkState);
                    Logger2.info("SystemEventManager_", "notifyDisconnected");
                } else {
                    monitor.notifyChanged(oldNetworkState, newNetworkState);
                }

            }
        }
    }
}
