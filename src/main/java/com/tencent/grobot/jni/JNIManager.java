/*
 * Singleton that exposes the game's native entry points to the panel. Each call needs the native
 * library loaded first, or it throws UnsatisfiedLinkError.
 */
package com.tencent.grobot.jni;

/**
 * Calls from the panel into the game's native side (libgrobot, loaded by the game activity).
 */
public class JNIManager {
    private static final JNIManager sInstance = new JNIManager();

    public static JNIManager getsInstance() {
        return sInstance;
    }

    public native void urlCallback(String url);

    public native void startRecord();

    public native void stopRecord(int ret);

    public native void onGRobotClose();

    public native void onGRobotShow();
}
