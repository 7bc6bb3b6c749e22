/*
 * Stand-in for the GCloud core and its plugins: plugins lists the plugins that run ("TDM" by
 * default); reports to a plugin are kept in memory (events) instead of uploaded.
 */
package com.tencent.gcloud.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GCloudCore {
    public static final class Event {
        public final String plugin;
        public final String name;
        public final Map<String, String> values;

        Event(String plugin, String name, Map<String, String> values) {
            this.plugin = plugin;
            this.name = name;
            this.values = values;
        }
    }

    public static final Set<String> plugins = Collections.synchronizedSet(new HashSet<>(Collections.singleton("TDM")));
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private static final GCloudCore INSTANCE = new GCloudCore();
    private final String deviceId = UUID.randomUUID().toString();

    private GCloudCore() {
    }

    public static GCloudCore getInstance() {
        return INSTANCE;
    }

    public boolean hasPlugin(String plugin) {
        return plugins.contains(plugin);
    }

    /** The device id the plugin reports under; null when it doesn't run. */
    public String getDeviceId(String plugin) {
        return hasPlugin(plugin) ? deviceId : null;
    }

    public void report(String plugin, String name, Map<String, String> values) {
        if (hasPlugin(plugin)) {
            events.add(new Event(plugin, name, new HashMap<>(values)));
        }
    }
}
