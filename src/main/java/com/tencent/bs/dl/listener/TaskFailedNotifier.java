/*
 * Runnable that delivers onTaskFailed to the listeners DownloadListenerHub holds for one key, plus
 * the hub's global listeners when info is non-null. It copies both lists while holding hub.lock
 * and calls the listeners after releasing it. Cleared weak references are skipped and each
 * listener's exception is swallowed. Unlike the other notifiers, both the class and its
 * constructor are public, so code outside this package can create it.
 */
package com.tencent.bs.dl.listener;

import com.tencent.bs.dl.common.DownloadInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class TaskFailedNotifier implements Runnable {
    final DownloadListenerHub hub;
    final String key;
    final DownloadInfo info;

    public TaskFailedNotifier(DownloadListenerHub hub, String key, DownloadInfo info) {
        this.hub = hub;
        this.key = key;
        this.info = info;
    }

    @Override
    public final void run() {

        ArrayList<WeakReference<DownloadStateListener>> callbacks = new ArrayList<>();

        synchronized (hub.lock) {
            ArrayList<WeakReference<DownloadStateListener>> listeners = hub.keyedListeners.get(this.key);
            if (listeners != null && listeners.size() > 0) {
                callbacks.addAll(listeners);
            }

            if (this.info != null) {
                callbacks.addAll(hub.globalListeners);
            }
        }

        if (callbacks.size() == 0) {
            return;
        }

        for (WeakReference<DownloadStateListener> callback : callbacks) {
            DownloadStateListener tmp = callback == null ? null : callback.get();
            if (tmp != null) {
                try {
                    tmp.onTaskFailed(this.info);
                } catch (Exception ignore) {
                }
            }
        }
    }
}
