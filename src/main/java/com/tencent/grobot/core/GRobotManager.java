/*
 * Lazily created singleton that keeps the panel's service objects in a concurrent map, so any
 * thread can add or fetch them. Lookups are by simple class name, and onDestroy empties the map
 * but keeps the instance.
 */
package com.tencent.grobot.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the panel's services, each under its simple class name; cleared when the panel
 * closes.
 */
public class GRobotManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile GRobotManager sInstance;
    private final ConcurrentHashMap<String, Object> mServices = new ConcurrentHashMap<>();

    public static GRobotManager getInstance() {
        if (sInstance == null) {
            synchronized (GRobotManager.class) {
                if (sInstance == null) {
                    sInstance = new GRobotManager();
                }
            }
        }
        return sInstance;
    }

    public void addService(Object service) {
        // A later service with the same simple name replaces the earlier one, even when the two
        // classes live in different packages.
        mServices.put(service.getClass().getSimpleName(), service);
    }

    public Object getServices(String name) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return name == null ? null : mServices.get(name);
    }

    public static void onDestroy() {
        if (sInstance != null) {
            // Only the services are dropped, and the same manager instance is reused afterwards.
            sInstance.mServices.clear();
        }
    }
}
