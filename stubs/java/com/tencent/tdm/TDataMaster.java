/*
 * Stand-in for the TDM (TDataMaster) report SDK: keeps the events it is given in memory
 * (events) instead of uploading them; present=false makes it act as absent (getInstance throws).
 */
package com.tencent.tdm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TDataMaster {
    public static final class Event {
        public final int srcId;
        public final String eventId;
        public final Map<String, String> values;
        public final byte[] data;

        Event(int srcId, String eventId, Map<String, String> values, byte[] data) {
            this.srcId = srcId;
            this.eventId = eventId;
            this.values = values;
            this.data = data;
        }
    }

    public static volatile boolean present = true;
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public static final Map<String, String> deviceInfo = Collections.synchronizedMap(new HashMap<String, String>());

    private static final TDataMaster INSTANCE = new TDataMaster();
    private final String uid = UUID.randomUUID().toString();

    private TDataMaster() {
    }

    public static TDataMaster getInstance() {
        if (!present) {
            throw new IllegalStateException("TDM is not present");
        }
        return INSTANCE;
    }

    public void reportEvent(int srcId, String eventId, Map<String, String> values) {
        events.add(new Event(srcId, eventId, values == null ? null : new HashMap<>(values), null));
    }

    public void reportBinary(int srcId, String eventId, byte[] data, int length) {
        byte[] copy = new byte[Math.max(0, Math.min(length, data.length))];
        System.arraycopy(data, 0, copy, 0, copy.length);
        events.add(new Event(srcId, eventId, null, copy));
    }

    public void setDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
    }

    public String getTDMUID() {
        return uid;
    }
}
