/* Stand-in for the customised Cocos2d-x video helper: no video views, the hooks are logged. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxVideoHelper {
    public static void onResume() {
        Log.d("Cocos2dxVideoHelper", "onResume");
    }

    public static void onPause() {
        Log.d("Cocos2dxVideoHelper", "onPause");
    }
}
