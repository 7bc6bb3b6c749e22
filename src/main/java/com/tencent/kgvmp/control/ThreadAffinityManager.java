/*
 * Pins game threads to CPU core sets taken from the global CPU topology config through native
 * calls, and reports a thread's current affinity. Commands arrive as a scene key plus a thread id
 * string, one at a time or as a map keyed by key strings. applyThreadCommand accepts only the
 * three thread keys, parses the id and hands it to dispatchThread. dispatchThread applies the
 * light-core, thread-core or all-core set and then always forwards the pair to GdpManager. Native
 * calls are skipped below KitKat or when the native library is not loaded.
 */
package com.tencent.kgvmp.control;

import android.os.Build;

import com.tencent.kgvmp.TGPANative;
import com.tencent.kgvmp.config.DataType;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.gdp.GdpManager;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.report.ReportManager;
import com.tencent.kgvmp.util.ReportSender;

import java.util.HashMap;
import java.util.Map;

public final class ThreadAffinityManager {
    private static volatile ThreadAffinityManager instance = null;

    private ThreadAffinityManager() {
    }

    public static ThreadAffinityManager getInstance() {
        if (instance == null) {
            synchronized (ThreadAffinityManager.class) {
                if (instance == null) {
                    instance = new ThreadAffinityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without touching the thread when native support is unavailable, and otherwise
     * returns the native result.
     */
    private boolean applyAffinity(int tid, int[] topology, int coreCount) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !TGPANative.isTgpaLibLoad()) {
            return false;
        }
        return TGPANative.setThreadAffinity(tid, topology, coreCount);
    }

    /**
     * Builds the core list 0 to coreCount-1, so a coreCount of 4 gives {0,1,2,3}, which lifts any
     * earlier restriction to fewer cores.
     */
    private boolean applyAllCores(int tid, int coreCount) {
        int[] cores = new int[coreCount];
        for (int i = 0; i < cores.length; i++) {
            cores[i] = i;
        }
        return applyAffinity(tid, cores, coreCount);
    }

    /**
     * Returns -1 when the affinity cannot be read because native support is unavailable.
     */
    private long getThreadAffinity(int tid, int coreCount) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !TGPANative.isTgpaLibLoad()) {
            return -1L;
        }
        return TGPANative.getThreadAffinity(tid, coreCount);
    }

    private void dispatchThread(int key, int tid) {
        // With no topology config no affinity is applied, but the GdpManager dispatch at the end
        // still runs.
        if (GlobalConfig.getInstance().config.cpuTopologyConfig != null) {
            if (key == MessageScene.LIGHT_THREAD_TID.getValue()) {
                applyAffinity(
                        tid,
                        GlobalConfig.getInstance().config.cpuTopologyConfig.lightCores,
                        GlobalConfig.getInstance().config.cpuTopologyConfig.coreCount);
            } else if (key == MessageScene.THREAD_TID.getValue()) {
                applyAffinity(
                        tid,
                        GlobalConfig.getInstance().config.cpuTopologyConfig.threadCores,
                        GlobalConfig.getInstance().config.cpuTopologyConfig.coreCount);
                // Only the THREAD_TID case also sends a game-data report carrying the key and tid.
                ReportSender.send(DataType.GAMEDATA.getValue(), String.valueOf(key), String.valueOf(tid));
            } else if (key == MessageScene.RESET_THREAD_TID.getValue()) {
                applyAllCores(
                        tid,
                        GlobalConfig.getInstance().config.cpuTopologyConfig.coreCount);
            }
        }
        GdpManager.getInstance().dispatch(key, tid);
    }

    public void reportAffinity(int key, int tid) {
        // When no topology config exists, 10 is passed as the core count.
        long affinity = getThreadAffinity(
                tid,
                GlobalConfig.getInstance().config.cpuTopologyConfig != null ? GlobalConfig.getInstance().config.cpuTopologyConfig.coreCount : 10);
        HashMap<String, String> params = new HashMap<>();
        params.put("affinity", String.valueOf(affinity));
        params.put("tid", String.valueOf(tid));
        params.put("key", String.valueOf(key));
        ReportManager.reportThreadAffinity(params);
    }

    public void applyThreadCommand(int key, String tid) {
        // Other keys are ignored. tid must be one decimal thread id; anything else makes parseInt
        // throw NumberFormatException.
        if (key == MessageScene.LIGHT_THREAD_TID.getValue() || key == MessageScene.THREAD_TID.getValue() || key == MessageScene.RESET_THREAD_TID.getValue()) {
            dispatchThread(key, Integer.parseInt(tid));
        }
    }

    /**
     * Keys are parsed as ints, so a non-numeric key throws NumberFormatException and stops the
     * loop, and any later entries are not applied. Entries run in HashMap iteration order, so
     * commands for one tid under different keys have no fixed order.
     */
    public void applyThreadCommands(HashMap<String, String> threads) {
        for (Map.Entry<String, String> entry : threads.entrySet()) {
            applyThreadCommand(Integer.parseInt(entry.getKey()), entry.getValue());
        }
    }

}
