package com.tencent.kgvmp.observer;

import java.util.HashMap;

/**
 * Receives the data the game sends: one scene value, fps samples or a map of scene values (keys
 * are decimal scene ids).
 */
public interface Observer {
    void onScene(int key, String value);

    void onFps(int key, float[] values);

    void onDataMap(HashMap<String, String> valueMap);
}
