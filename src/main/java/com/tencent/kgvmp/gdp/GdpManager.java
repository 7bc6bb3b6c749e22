/*
 * Sits between thread commands and ThreadAffinityManager: dispatch(int, String) filters repeats
 * through the placed map, and dispatch(int, int) is how placements are recorded or forgotten. Both
 * overloads share that map under its own lock.
 */
package com.tencent.kgvmp.gdp;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.control.ThreadAffinityManager;
import com.tencent.kgvmp.json.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes thread commands to ThreadAffinityManager and keeps which key each thread was last
 * placed under, so a thread sent again under the same key is not placed again.
 */
public final class GdpManager {
    private static final GdpManager INSTANCE = new GdpManager();

    private final Map<Integer, Integer> placed = new HashMap<>();

    private GdpManager() {
    }

    public static GdpManager getInstance() {
        return INSTANCE;
    }

    /**
     * A command from the game or the thread observer.
     */
    public void dispatch(int key, String value) {
        if (key == MessageScene.LIGHT_THREAD_TID.getValue() || key == MessageScene.THREAD_TID.getValue()) {
            synchronized (placed) {
                // The value is the thread id as decimal text; e.g. if 1234 was last recorded under
                // 5, a second (5, "1234") stops here while (4, "1234") goes through.
                Integer last = placed.get(Integer.parseInt(value));
                if (last != null && last == key) {
                    return;
                }
            }
        }
        // Reset and any other key always reach ThreadAffinityManager unfiltered.
        ThreadAffinityManager.getInstance().applyThreadCommand(key, value);
    }

    /**
     * ThreadAffinityManager's word on a thread under a key: kept only while a topology config
     * placed it (reset forgets it), so a thread seen before the config is placed once it arrives.
     */
    public void dispatch(int key, int tid) {
        synchronized (placed) {
            if (key == MessageScene.RESET_THREAD_TID.getValue()) {
                placed.remove(tid);
            } else if (GlobalConfig.getInstance().config.cpuTopologyConfig != null) {
                placed.put(tid, key);
            }
        }
    }

}
