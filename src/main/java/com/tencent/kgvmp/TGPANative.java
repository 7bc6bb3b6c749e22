/*
 * Holds the JNI entry points of libTGPALib behind a load-once guard: tryLoadLibrary attempts
 * System.loadLibrary a single time and remembers the outcome. Every native method here needs that
 * load to have succeeded first, since calling one on an unloaded library throws
 * UnsatisfiedLinkError.
 */
package com.tencent.kgvmp;

import android.content.Context;

import com.tencent.kgvmp.util.Logger2;

/**
 * The bridge's native library, libTGPALib: thread affinity and the device ids.
 */
public final class TGPANative {
    /**
     * Both flags are read and written only inside the synchronized tryLoadLibrary, so concurrent
     * first calls load at most once.
     */
    private static boolean tried = false;
    private static boolean loaded = false;

    private TGPANative() {
    }

    /**
     * Loads the library on the first call; never throws.
     */
    public static synchronized boolean tryLoadLibrary() {
        if (!tried) {
            // Set before loading, so a failed load is never retried; later calls just return
            // false.
            tried = true;
            try {
                System.loadLibrary("TGPALib");
                loaded = true;
            } catch (Throwable e) {
                Logger2.logException("load TGPALib failed.", e);
            }
        }
        return loaded;
    }

    /**
     * Not a plain read of the flag: the first call also attempts the load.
     */
    public static boolean isTgpaLibLoad() {
        return tryLoadLibrary();
    }

    /** Pins the thread to the given cores (indexes below coreCount). */
    public static native boolean setThreadAffinity(int tid, int[] cores, int coreCount);

    /** The thread's cores among the first coreCount as a bit mask, -1 when unreadable. */
    public static native long getThreadAffinity(int tid, int coreCount);

    /** The UID: 66 characters. */
    public static native String yje(Context context);

    /** The XID: 66 characters. */
    public static native String zkf(Context context);

    /** One device value by type, null for an unknown type. */
    public static native String goa(Context context, int type);

    /** Debug information of the library. */
    public static native String dbg();
}
