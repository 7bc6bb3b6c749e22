/*
 * Stand-in for the Beacon report SDK: keeps the events it is given in memory (events) instead of
 * uploading them; present=false makes it act as absent (its calls throw).
 */
package com.tencent.beacon.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class UserAction {
    public static final class Event {
        public final String name;
        public final Map<String, String> values;
        public final boolean realTime;
        public final boolean immediate;

        Event(String name, Map<String, String> values, boolean realTime, boolean immediate) {
            this.name = name;
            this.values = values;
            this.realTime = realTime;
            this.immediate = immediate;
        }
    }

    public static volatile boolean present = true;
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static final String QIMEI = UUID.randomUUID().toString().replace("-", "");

    private UserAction() {
    }

    private static void check() {
        if (!present) {
            throw new IllegalStateException("Beacon is not present");
        }
    }

    public static String getQIMEI() {
        check();
        return QIMEI;
    }

    public static boolean onUserAction(String name, boolean success, long elapse, long size,
            Map<String, String> values, boolean realTime, boolean immediate) {
        check();
        events.add(new Event(name, values == null ? null : new HashMap<>(values), realTime, immediate));
        return true;
    }
}
