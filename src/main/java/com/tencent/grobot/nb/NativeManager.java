/*
 * Singleton bridge between the panel page's engine context and the host window's keyboard.
 * onKeyBoardShow sends a keyboard event to the page only when the shown state changes. The
 * keyboard layout listener is tracked with its view so it can later be taken off again. All
 * members are synchronized, because layout callbacks and page setup can arrive on different
 * threads.
 */
package com.tencent.grobot.nb;

import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.HippyMap;

/**
 * The panel page's native side: keyboard state goes to the page as the event "onKeyBoardShow"
 * (each change once), and the keyboard listener of the host window is kept here until released.
 */
public class NativeManager {
    private static final NativeManager sInstance = new NativeManager();
    private HippyEngineContext mContext;
    private View mKeyboardView;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;
    /**
     * Three states: null means unknown, so the first report after a new context or a release is
     * always sent.
     */
    private Boolean mKeyboardShown;

    public static NativeManager getInstance() {
        return sInstance;
    }

    public synchronized void setEngineContext(HippyEngineContext context) {
        mContext = context;
        mKeyboardShown = null;
    }

    public synchronized void onKeyBoardShow(boolean shown, int mode) {
        // Repeats are skipped: true sends, a second true is dropped, and then false sends again.
        // With no engine context nothing is sent and the state is not updated.
        if (mContext == null || Boolean.valueOf(shown).equals(mKeyboardShown)) {
            return;
        }
        mKeyboardShown = shown;
        HippyMap params = new HippyMap();
        params.put("show", shown);
        params.put("mode", mode);
        mContext.sendEvent("onKeyBoardShow", params);
    }

    /** Keeps one keyboard listener: the one set before is taken off its view. */
    public synchronized void setKeyBoardListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Releasing first prevents an old listener from staying attached to its view and firing
        // twice.
        releaseKeyBoardListener();
        mKeyboardView = view;
        mKeyboardListener = listener;
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public synchronized void releaseKeyBoardListener() {
        if (mKeyboardView != null) {
            mKeyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
        }
        mKeyboardView = null;
        mKeyboardListener = null;
        // Resetting to unknown makes the next keyboard report go out even if it matches the last
        // one.
        mKeyboardShown = null;
    }
}
