package com.tencent.up.nbsdk.jni;

/**
 * Calls from the page SDK into the game's native side (libgrobot, loaded by the game activity).
 */
public class JNIManager {
    /** The page was closed. */
    public static native void reportClose();

    /** Result of an open: code "1008" asks the game to open data (the H5 url) instead. */
    public static native void openActionResult(String code, String data);

    /** An event the page reports. */
    public static native void reportEvent(String name, String params);
}
