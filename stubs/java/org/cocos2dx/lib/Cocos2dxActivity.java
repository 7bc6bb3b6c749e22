/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib, customised copy): no native
 * engine, no renderer. laterOnCreate builds the frame layout with the GL view as content;
 * runOnGLThread runs tasks in order on one "GLThread".
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Context sContext = null;
    /**
     * runOnGLThread tasks run here one at a time, not on the GL view's render thread as in
     * Cocos2d-x, so no GL context is current in them.
     */
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    protected FrameLayout mFrameLayout = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
    }

    protected void laterOnCreate() {
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
        Log.i(TAG, "laterOnCreate: frame layout and GL view set");
    }

    protected void onRealResume() {
        Log.i(TAG, "onRealResume");
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
