/*
 * Fans out download state events to DownloadStateListener objects held through weak references, so
 * registering a listener does not keep it alive. Each notify call queues a Runnable on
 * TaskExecutor. That Runnable copies, under lock, the listeners stored for the event's key plus,
 * when info is non-null, the global list, and then calls each live listener. The notifier Runnable
 * classes in this package repeat these steps on the public fields and lock.
 */
package com.tencent.bs.dl.listener;

import com.tencent.bs.concurrent.TaskExecutor;
import com.tencent.bs.dl.common.DownloadInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadListenerHub {
    private static volatile DownloadListenerHub instance = null;
    /**
     * Listeners per key, looked up with the key passed to a notify call; at the call sites shown
     * that is DownloadInfo.getKey(). A key with no entry yields no keyed listeners.
     */
    public Map<String, ArrayList<WeakReference<DownloadStateListener>>> keyedListeners = new HashMap<>();
    private ArrayList<WeakReference<DownloadStateListener>> spareListeners = new ArrayList<>();

    /**
     * Joined to every event whose info is non-null, whatever the key; a listener held here and
     * under the key is called twice.
     */
    public ArrayList<WeakReference<DownloadStateListener>> globalListeners = new ArrayList<>();

    /**
     * Public so the notifier classes copy both lists under the same monitor as the notify methods.
     */
    public final Object lock = new Object();

    private DownloadListenerHub() {
    }

    public static DownloadListenerHub getInstance() {
        // Double-checked locking; volatile on instance makes the constructed hub visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (DownloadListenerHub.class) {
                if (instance == null) {
                    instance = new DownloadListenerHub();
                }
            }
        }
        return instance;
    }


    public final void notifyTaskDetected(final String key, final DownloadInfo info) {

        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public final void run() {
                // Listeners are copied while lock is held and called after it is released, so
                // listener code never runs while other threads wait on lock.
                ArrayList<WeakReference<DownloadStateListener>> callbacks = new ArrayList<>();
                synchronized (lock) {
                    ArrayList<WeakReference<DownloadStateListener>> listeners = keyedListeners.get(key);
                    if (listeners != null && listeners.size() > 0) {
                        callbacks.addAll(listeners);
                    }
                    if (info != null) {
                        callbacks.addAll(globalListeners);
                    }
                }

                if (callbacks.size() == 0) {
                    return;
                }

                for (WeakReference<DownloadStateListener> callback : callbacks) {
                    // Null entries and references already cleared by the garbage collector are
                    // skipped, and an exception from one listener is swallowed so the others still
                    // receive the event.
                    DownloadStateListener tmp = callback == null ? null : callback.get();
                    if (tmp != null) {
                        try {
                            tmp.onTaskDetected(info);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        });
    }


    /**
     * Same dispatch rules as notifyTaskDetected(), but delivers onTaskPaused.
     */
    public final void notifyTaskPaused(final String key, final DownloadInfo info) {

        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public final void run() {
                ArrayList<WeakReference<DownloadStateListener>> callbacks = new ArrayList<>();
                synchronized (lock) {
                    ArrayList<WeakReference<DownloadStateListener>> listeners = keyedListeners.get(key);
                    if (listeners != null && listeners.size() > 0) {
                        callbacks.addAll(listeners);
                    }
                    if (info != null) {
                        callbacks.addAll(globalListeners);
                    }
                }

                if (callbacks.size() == 0) {
                    return;
                }

                for (WeakReference<DownloadStateListener> callback : callbacks) {
                    DownloadStateListener tmp = callback == null ? null : callback.get();
                    if (tmp != null) {
                        try {
                            tmp.onTaskPaused(info);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }
}
