/*
 * Lazily creates one HandlerThread per HandlerType and caches a Handler bound to its looper, so
 * all work posted for one type runs in order on that one named background thread.
 */
package com.tencent.bs.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HandlerThreads {

    public static Map<HandlerType, Handler> handlers = new ConcurrentHashMap<>();
    private static Handler defaultHandler;
    /**
     * Synchronized so that two first calls for the same type cannot each start a thread; the
     * thread is started before getLooper, which waits until that thread has prepared its looper.
     */
    public static synchronized Handler getHandler(HandlerType type) {
        if (handlers.containsKey(type)) {
            return handlers.get(type);
        }
        HandlerThread handlerThread = new HandlerThread(type.name());
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handlers.put(type, handler);
        return handler;
    }
    public static Handler getDefaultHandler() {
        if (defaultHandler == null) {
            defaultHandler = getHandler(HandlerType.DEFAULT);
        }
        return defaultHandler;
    }

    public static Looper getLooper(HandlerType type) {
        return getHandler(type).getLooper();
    }

    public enum HandlerType {
        DEFAULT,
        REPORT, //上报
        MONITOR
    }
}
