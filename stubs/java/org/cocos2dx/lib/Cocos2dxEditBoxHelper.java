/* Stand-in for the customised Cocos2d-x edit box helper: the engine's keyboard hooks, logged. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxEditBoxHelper {
    public static void onSoftKeyboardShow(float ratio) {
        Log.d("Cocos2dxEditBoxHelper", "onSoftKeyboardShow " + ratio);
    }

    public static void onSoftKeyBoardHide() {
        Log.d("Cocos2dxEditBoxHelper", "onSoftKeyBoardHide");
    }
}
