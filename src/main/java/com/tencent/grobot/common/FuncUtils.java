/*
 * UI helpers for the assistant panel: entering immersive full screen and dismissing the soft
 * keyboard.
 */
package com.tencent.grobot.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.grobot.GRobotApplication;

public class FuncUtils {
    /**
     * Hides the navigation and status bars; they come back only for a swipe and hide again.
     */
    public static void hideVirtualNavigation(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // IMMERSIVE_STICKY shows the bars only briefly after a swipe, and the flags must be set
        // again if the system clears them.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Hides the soft keyboard of the panel's current window.
     */
    public static void hideSoftkeyboard() {
        Context context = GRobotApplication.self();
        // Does nothing unless the panel's context is an Activity, because a window token is
        // needed.
        if (!(context instanceof Activity)) {
            return;
        }
        // The decor view's token stands for the whole window, so the keyboard closes whichever
        // view in it has focus.
        View focus = ((Activity) context).getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
