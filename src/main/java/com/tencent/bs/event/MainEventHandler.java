/*
 * Binds one Handler to the main looper, so messages sent to it from any thread reach
 * EventController.dispatch, and thus every listener, on the main thread.
 */
package com.tencent.bs.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Posts SDK events to the main thread, where EventController hands them on (3: init succeeded). */
public class MainEventHandler extends Handler {
    private static volatile MainEventHandler instance;

    private MainEventHandler() {
        // Uses the main looper rather than the calling thread's, so getInstance works from threads
        // that have no looper.
        super(Looper.getMainLooper());
    }

    public static MainEventHandler getInstance() {
        if (instance == null) {
            synchronized (MainEventHandler.class) {
                if (instance == null) {
                    instance = new MainEventHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        EventController.getInstance().dispatch(msg);
    }
}
