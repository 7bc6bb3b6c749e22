/*
 * Keeps at most one handler per event in an enum map behind a single process-wide instance, and
 * calls that handler when the event is sent. An event with no handler is dropped without any
 * error.
 */
package com.tencent.qqgamemi.event;

import java.util.EnumMap;
import java.util.Map;

/**
 * Passes recorder SDK events to the handler added for them: one handler per event, a later add replaces it.
 */
public class EventRouter {
    private static final EventRouter instance = new EventRouter();
    private final Map<EventID, EventHandler> handlers = new EnumMap<>(EventID.class);

    public static EventRouter getInstance() {
        return instance;
    }

    public synchronized void addEventHandler(EventID id, EventHandler handler) {
        handlers.put(id, handler);
    }

    public void sendEvent(EventID id, Object... params) {
        EventHandler h;
        // Only the lookup holds the lock, so a slow handler runs outside it and does not block
        // adds.
        synchronized (this) {
            h = handlers.get(id);
        }
        if (h != null) {
            h.onReceive(params);
        }
    }
}
