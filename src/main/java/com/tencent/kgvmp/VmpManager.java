/*
 * Static entry point the game drives: init picks a vendor bridge from Build.BRAND, chooses the
 * report channel, binds the GDP service and builds the observer chain once. Afterwards each
 * updateGameInfo or updateFps call hands the data to every observer in the order they were added.
 * Thread-id keys also reach GdpManager, and maps naming a haptic scene skip the observers
 * entirely. Until init has run the observer list is empty, so updates reach no observer.
 */
package com.tencent.kgvmp;

import android.content.Context;
import android.os.Build;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.control.HapticController;
import com.tencent.kgvmp.gdp.GdpManager;
import com.tencent.kgvmp.gdp.GdpToolManager;
import com.tencent.kgvmp.observer.CloudConfigObserver;
import com.tencent.kgvmp.observer.DelegateObserver;
import com.tencent.kgvmp.observer.ForwardObserver;
import com.tencent.kgvmp.observer.NetProbeObserver;
import com.tencent.kgvmp.observer.Observer;
import com.tencent.kgvmp.observer.ReportObserver;
import com.tencent.kgvmp.observer.ThreadMatchObserver;
import com.tencent.kgvmp.report.ReportChannel;
import com.tencent.kgvmp.util.AppContext;
import com.tencent.kgvmp.vendor.HuaweiSdk;
import com.tencent.kgvmp.vendor.OppoSdk;
import com.tencent.kgvmp.vendor.VendorSdkBase;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bridge's entry, called by the game (through JNI): sets up the device's vendor bridge, the
 * report channel and the GDP tool, and hands the game's data to the observers.
 */
public final class VmpManager {
    /**
     * CopyOnWriteArrayList lets the update methods iterate without a lock while init, under its
     * own lock, fills the list.
     */
    private static final List<Observer> observers = new CopyOnWriteArrayList<>();

    private VmpManager() {
    }

    /**
     * The vendor bridge goes by brand (HUAWEI or HONOR: Huawei, OPPO: Oppo); the observers are
     * built by the first call.
     */
    public static synchronized void init(VmpCallback callback) {
        Context context = AppContext.getContext();
        VendorSdkBase sdk = null;
        // Compared ignoring case, so any capitalisation of these brands matches; any other brand
        // gets no vendor bridge, and only the report channel, GDP binding and observers are set
        // up.
        if ("HUAWEI".equalsIgnoreCase(Build.BRAND) || "HONOR".equalsIgnoreCase(Build.BRAND)) {
            sdk = HuaweiSdk.getInstance();
        } else if ("OPPO".equalsIgnoreCase(Build.BRAND)) {
            sdk = OppoSdk.getInstance();
        }
        if (sdk != null) {
            sdk.init();
            sdk.registerGame(context, callback);
        }
        ReportChannel.chooseReportChannel();
        // With no context yet, the GDP service is not bound on this call.
        if (context != null) {
            GdpToolManager.getInstance().bindGdpService(context);
        }
        // Keeps a second init from adding a duplicate chain; the bridge setup and channel choice
        // above still run again on every call.
        if (observers.isEmpty()) {
            observers.add(new CloudConfigObserver());
            observers.add(new NetProbeObserver());
            observers.add(new ThreadMatchObserver());
            observers.add(new ReportObserver());
            observers.add(new DelegateObserver());
            observers.add(new ForwardObserver());
        }
    }

    /**
     * Thread ids (light, game, reset) also go to GdpManager to be placed.
     */
    public static void updateGameInfo(int key, String value) {
        for (Observer observer : observers) {
            observer.onScene(key, value);
        }
        // Observers see the key first and GdpManager second, e.g. key 5 with "1234" reaches all
        // six observers and then GdpManager.dispatch(5, "1234").
        if (key == MessageScene.LIGHT_THREAD_TID.getValue() || key == MessageScene.THREAD_TID.getValue()
                || key == MessageScene.RESET_THREAD_TID.getValue()) {
            GdpManager.getInstance().dispatch(key, value);
        }
    }

    /**
     * A map holding a haptic scene is a haptic command (its other entries are the parameters, not
     * scene ids) and goes to HapticController alone; any other map goes to the observers.
     */
    public static void updateGameInfo(HashMap<String, String> map) {
        // Checked in the order 7, 8, 9 as the keys "7", "8", "9"; the first one present picks the
        // haptic mode, and the whole map, that key included, goes to play.
        for (MessageScene scene : new MessageScene[] {MessageScene.RichtapHapticExtPrebaked,
                MessageScene.RichtapHapticRTPStream, MessageScene.RichtapHapticPattern}) {
            if (map.containsKey(String.valueOf(scene.getValue()))) {
                HapticController.getInstance().play(scene.getValue(), map);
                return;
            }
        }
        for (Observer observer : observers) {
            observer.onDataMap(map);
        }
    }

    public static void updateFps(int key, float[] values) {
        for (Observer observer : observers) {
            observer.onFps(key, values);
        }
    }
}
