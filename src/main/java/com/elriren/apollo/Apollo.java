/*
 * Forwards an Android activity's lifecycle to native code. Initialize takes the activity, and each
 * On* method mirrors the matching callback, all reached through the single shared Instance.
 */
package com.elriren.apollo;

import android.app.Activity;
import android.content.Intent;

/**
 * The Apollo engine's lifecycle entry points, implemented in libapollo.
 */
public class Apollo {
    public static final Apollo Instance = new Apollo();

    public native void Initialize(Activity activity);

    public native void OnStart();

    public native void OnResume();

    public native void OnPause();

    public native void OnStop();

    public native void OnDestroy();

    public native void OnRestart();

    public native void OnActivityResult(int requestCode, int resultCode, Intent data);
}
