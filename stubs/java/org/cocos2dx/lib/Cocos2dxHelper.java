/* Stand-in for the Cocos2d-x engine's helper: the bool preferences in Cocos2dxPrefsFile. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    /**
     * Only stores the activity; Cocos2d-x's init also does native and asset setup.
     */
    public static void init(final Activity activity) {
        sActivity = activity;
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
