/*
 * Message keys paired with the message type they go under, plus a splitter that cuts an oversized
 * key-value map into parts no larger than one vendor message holds.
 */
package com.tencent.kgvmp.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keys of the messages sent to the vendor service, with the message type each is sent under.
 */
public enum BaseKey {
    STATUS("Status", 3);

    /**
     * The most entries one vendor message carries; larger maps are sent in parts.
     */
    public static final int MAX_ENTRIES = 4;

    private final String key;
    private final int messageType;

    BaseKey(String key, int messageType) {
        this.key = key;
        this.messageType = messageType;
    }

    public String getKey() {
        return key;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * Splits a map into parts of at most MAX_ENTRIES entries, in key order.
     */
    public static Iterable<Map<String, String>> split(HashMap<String, String> message) {
        List<Map<String, String>> parts = new ArrayList<>();
        Map<String, String> part = null;
        // Copying into a TreeMap sorts the keys as strings, so "10" comes before "2"; a null key
        // makes the TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(message).entrySet()) {
            // A new part starts when the current one is full, e.g. nine entries give parts of 4, 4
            // and 1; an empty map gives an empty list.
            if (part == null || part.size() == MAX_ENTRIES) {
                part = new HashMap<>();
                parts.add(part);
            }
            part.put(entry.getKey(), entry.getValue());
        }
        return parts;
    }
}
