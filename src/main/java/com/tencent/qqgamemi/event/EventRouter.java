package com.tencent.qqgamemi.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Passes recorder SDK events to the handlers added for them, in the order they were added.
 */
public class EventRouter {
    private static final EventRouter instance = new EventRouter();
    private final Map<EventID, List<EventHandler>> handlers = new EnumMap<>(EventID.class);

    public static EventRouter getInstance() {
        return instance;
    }

    public synchronized void addEventHandler(EventID id, EventHandler handler) {
        List<EventHandler> list = handlers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(id, list);
        }
        list.add(handler);
    }

    public void sendEvent(EventID id, Object... params) {
        List<EventHandler> list;
        synchronized (this) {
            list = handlers.containsKey(id) ? new ArrayList<>(handlers.get(id)) : new ArrayList<EventHandler>();
        }
        for (EventHandler h : list) {
            h.onReceive(params);
        }
    }
}
