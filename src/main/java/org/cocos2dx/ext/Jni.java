/*
 * Keeps the activity passed to init as a static Cocos2dxActivity, which fails with
 * ClassCastException for any other activity, and starts Device with the same activity;
 * getGameActivity returns null until init has run.
 */
package org.cocos2dx.ext;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the game activity for the Java helpers the native game calls.
 */
public class Jni {
    private static Cocos2dxActivity gameActivity;

    public static void init(Activity activity) {
        gameActivity = (Cocos2dxActivity) activity;
        Device.init(activity);
    }

    public static Cocos2dxActivity getGameActivity() {
        return gameActivity;
    }

    /** Cancels the local notifications the native layer scheduled. */
    public static native void cancelAll();
}
