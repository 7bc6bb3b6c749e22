/*
 * Routes messages to the listeners registered for their what code. Listeners are held through weak
 * references, so registering does not keep them alive. A listener with no other strong reference
 * stops getting events once collected, and is pruned on the next dispatch. MainEventHandler feeds
 * it on the main thread.
 */
package com.tencent.bs.event;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands SDK events (by msg.what) to the listeners added for them, held weakly. */
public class EventController {
    private static volatile EventController instance;
    private final Map<Integer, List<WeakReference<EventListener>>> listeners =
            new ConcurrentHashMap<Integer, List<WeakReference<EventListener>>>();

    public static EventController getInstance() {
        if (instance == null) {
            synchronized (EventController.class) {
                if (instance == null) {
                    instance = new EventController();
                }
            }
        }
        return instance;
    }

    public void addListener(int what, EventListener listener) {
        if (listener == null) {
            return;
        }
        // The second lookup under the lock stops two threads from each putting a fresh list for
        // the same code, which would drop one thread's listener.
        List<WeakReference<EventListener>> list = listeners.get(what);
        if (list == null) {
            synchronized (listeners) {
                list = listeners.get(what);
                if (list == null) {
                    list = new CopyOnWriteArrayList<WeakReference<EventListener>>();
                    listeners.put(what, list);
                }
            }
        }
        // Comparison is by identity, so the same object registered twice keeps one entry.
        for (WeakReference<EventListener> ref : list) {
            if (ref.get() == listener) {
                return;
            }
        }
        list.add(new WeakReference<EventListener>(listener));
    }

    public void dispatch(Message msg) {
        List<WeakReference<EventListener>> list = listeners.get(msg.what);
        if (list == null) {
            return;
        }
        // Cleared references are gathered and removed after the loop. CopyOnWriteArrayList
        // iterates a snapshot, so a listener added during dispatch gets the next message, not this
        // one.
        List<WeakReference<EventListener>> gone = new ArrayList<WeakReference<EventListener>>();
        for (WeakReference<EventListener> ref : list) {
            EventListener listener = ref.get();
            if (listener == null) {
                gone.add(ref);
                continue;
            }
            try {
                listener.onEvent(msg);
            } catch (Exception e) {
                com.tencent.bs.util.Logger2.error("EventController_", "onEvent", e);
            }
        }
        list.removeAll(gone);
    }
}
