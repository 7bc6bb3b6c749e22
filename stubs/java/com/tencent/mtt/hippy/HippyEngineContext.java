/*
 * Stand-in for the Hippy page renderer's engine context (outside code): the native
 * modules the providers gave, and the events sent to the page (kept in order, as a page would read them).
 */
package com.tencent.mtt.hippy;

import java.util.List;

public interface HippyEngineContext {
    /** The native module of that class built for this engine, or null. */
    <T> T getModule(Class<T> moduleClass);

    /** Sends an event to the page. */
    void sendEvent(String eventName, Object params);

    /** The events the page received, as "name:params". */
    List<String> getEvents();
}
