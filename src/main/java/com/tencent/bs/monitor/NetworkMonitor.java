/*
 * Tracks network listeners through weak references and forwards connected, disconnected and
 * changed events to them. After connected and changed events it recomputes a Wi-Fi key from the
 * current connection. register() must run first: it keeps the application context, registers the
 * receiver for connectivity broadcasts and obtains the WifiManager. Until register() has run,
 * refreshWifiInfo does nothing. Listeners that have been garbage collected are pruned through the
 * reference queue each time a new listener is added.
 */
package com.tencent.bs.monitor;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkMonitor {

    /**
     * Weak references let a registered listener still be collected. The concurrent queue's
     * iterators never throw ConcurrentModificationException, so a notify loop tolerates adds made
     * from other threads.
     */
    protected ConcurrentLinkedQueue<WeakReference<MonitorListener>> listeners;
    /**
     * Every WeakReference in listeners is created with this queue, so references cleared by the
     * collector show up here for addListener to remove.
     */
    protected ReferenceQueue<MonitorListener> refQueue;
    public Context context;
    public NetworkMonitorReceiver receiver;
    /**
     * Holds the SSID followed by a 0–4 signal level. It stays null until refreshWifiInfo completes
     * once.
     */
    private String wifiKey = null;
    public WifiManager wifiManager = null;

    protected NetworkMonitor() {
        refQueue = new ReferenceQueue<MonitorListener>();
        listeners = new ConcurrentLinkedQueue<WeakReference<MonitorListener>>();
        receiver = new NetworkMonitorReceiver();
    }

    /*
	 * 获取当前WIFI信息，ssid+信号强度组合来作为标识符
     */
    public void refreshWifiInfo() {
        // Without a context register() got no WifiManager.
        if (wifiManager == null) {
            return;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // A null BSSID means there is no Wi-Fi association; the method returns early and the
        // previous key is kept.
        if (info == null || info.getBSSID() == null) {
            return;
        }
        String ssid = info.getSSID();
        // calculateSignalLevel maps RSSI into 5 buckets, 0 to 4. For example, SSID "lab" at level
        // 3 gives the key "lab3".
        int strength_level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
        wifiKey = ssid + strength_level;
    }

    protected void addListener(MonitorListener listener) {
        if (listener == null) {
            return;
        }
        Reference<? extends MonitorListener> ref = null;
        // Drains references already cleared by the collector. WeakReference uses identity
        // equality, so remove drops exactly the queued reference object.
        while ((ref = refQueue.poll()) != null) {
            listeners.remove(ref);
        }

        WeakReference<MonitorListener> weakRef = null;
        // Compares referents by identity. If the same listener is added again, the method returns
        // early, so one caller cannot register it twice.
        for (WeakReference<MonitorListener> existRef : listeners) {
            if (existRef.get() == listener) {
                return;
            }
        }
        weakRef = new WeakReference<MonitorListener>(listener, refQueue);
        listeners.add(weakRef);
    }

    protected void register(Context context) {
        // Any exception, including one from a null context, is swallowed. Fields set after the
        // failing step stay null; a null wifiManager turns refreshWifiInfo into a no-op.
        try {
            // The application context outlives any Activity, so keeping it in a field does not
            // hold on to one.
            this.context = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(receiver, filter);
            wifiManager = (WifiManager) this.context.getSystemService(android.content.Context.WIFI_SERVICE);
            refreshWifiInfo();
        } catch (Exception e) {
        }
    }

    protected void notifyConnected(MonitorEvent networkState) {
        // Notify listeners
        for (WeakReference<MonitorListener> ref : listeners) {
            MonitorListener listener = ref.get();
            if (listener != null) {
                try {
                    // Each onConnected call is wrapped on its own, so a throwing listener does not
                    // stop the remaining listeners or the refresh below.
                    listener.onConnected(networkState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the listeners, so the key reflects the network that was just connected.
        refreshWifiInfo();
    }

    protected void notifyDisconnected(MonitorEvent networkState) {
        // Notify listeners
        for (WeakReference<MonitorListener> ref : listeners) {
            MonitorListener listener = ref.get();
            if (listener != null) {
                // This call is not wrapped, so an exception here ends the loop and propagates to
                // the caller.
                listener.onDisconnected(networkState);
            }
        }
    }

    protected void notifyChanged(MonitorEvent oldState, MonitorEvent newState) {
        for (WeakReference<MonitorListener> ref : listeners) {
            MonitorListener listener = ref.get();
            if (listener != null) {
                // This call is not wrapped either; an exception propagates and also skips the
                // refreshWifiInfo that follows.
                listener.onChanged(oldState, newState);
            }
        }
        refreshWifiInfo();
    }

    public interface MonitorListener {

        void onChanged(MonitorEvent oldState, MonitorEvent newState);

        void onConnected(MonitorEvent networkState);

        void onDisconnected(MonitorEvent networkState);
    }
}
