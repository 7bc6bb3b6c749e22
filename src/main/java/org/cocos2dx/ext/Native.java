/*
 * Declares static native methods with no Java bodies, through which Java hands keyboard, download
 * and other events to the game's native layer and asks it for the resource directory, so the
 * native library must be loaded before the first call.
 */
package org.cocos2dx.ext;

/**
 * Calls from Java into the game's native layer (libgame, loaded by WeCGame).
 */
public class Native {
    public static native void jumpWeiSheQu(String param);

    public static native void nativeInitApollo();

    public static native void nativeOnSoftKeyboardOpened(float ratio);

    public static native void nativeOnSoftKeyboardClosed();

    public static native void informYYBDownloadProgress(long receivedLength, long totalLength);

    public static native void informYYBDownloadOK();

    public static native void informYYBInstalled();

    /** Directory of the game's resources; AllScreenList_android.json there wins over the asset. */
    public static native String nativeGetResourceDir();

    public static native void WeiSheQuEvent(String routeInfo);
}
