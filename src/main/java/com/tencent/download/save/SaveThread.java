/*
 * Runs a Saveable on a background thread started by the constructor, so save() may run before
 * construction returns. After each pass that saves nothing, it pauses until
 * DownloadEngine.waitInterval has elapsed since the pass began. It then loops again while the
 * notified flag is set, and otherwise blocks until wakeUp(). wakeUp sets the flag and cancelWake
 * clears it.
 */
package com.tencent.download.save;

import android.os.SystemClock;

import com.tencent.sdk.download.engine.DownloadEngine;

public final class SaveThread implements Runnable {
    private Saveable saver;
    private volatile boolean notified = false;
    private Object notifyLock = new Object();
    public volatile boolean sleeping = false;
    public Object pauseLock = new Object();

    public SaveThread(Saveable saver) {
        super();
        this.saver = saver;
        new Thread(this, "HalleyDownload-SaveThread").start();
    }

    /**
     * Notifies only when the flag goes from false to true; the flag stays set, so saving repeats
     * until cancelWake().
     */
    public final void wakeUp() {
        synchronized (this.notifyLock) {
            if(!this.notified) {
                this.notified = true;
                this.notifyLock.notify();
            }

        }

        return;
    }

    public final void cancelWake() {
        synchronized (this.notifyLock) {
            if(this.notified) {
                this.notified = false;
            }

        }

        return;
    }

    // Saves repeatedly while woken; otherwise blocks until wakeUp() is called
    @Override
    public final void run() {
        long elapsed;
        int interval;
        boolean saved;
        do {
            saved = false;
            long start = SystemClock.elapsedRealtime();
            try {
                // A throwing save counts as nothing saved, so the thread keeps running.
                saved = this.saver.save();
            }
            catch(Throwable ignored) {
            }

            elapsed = SystemClock.elapsedRealtime() - start;
            if(!saved) {
                interval = DownloadEngine.waitInterval;
                // Pads the pass to the interval. With an interval of 100 and elapsed 30, it waits
                // 70; if elapsed is already at least 100, or negative, it does not wait.
                if(elapsed >= 0 && elapsed < interval) {
                    interval = (int)(interval - elapsed);
                    try {
                        // Tells other threads that notifying pauseLock will cut the pause short.
                        this.sleeping = true;
                        synchronized (this.pauseLock) {
                            this.pauseLock.wait(interval);
                        }
                    }
                    catch(Exception ignored) {
                    }
                    finally {
                        this.sleeping = false;
                    }
                }
            }

            synchronized (this.notifyLock) {
                if(this.notified) {
                    // continue jumps to the always-true condition, starting another pass at once.
                    continue;
                }

                try {
                    // The flag is read under the same lock, so a wakeUp before this wait is not
                    // lost.
                    this.notifyLock.wait();
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
        while(true);

}
}
