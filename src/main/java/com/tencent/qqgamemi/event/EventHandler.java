/*
 * Callback that the event router calls with the parameters of one sent event.
 */
package com.tencent.qqgamemi.event;

public interface EventHandler {
    void onReceive(Object... params);
}
