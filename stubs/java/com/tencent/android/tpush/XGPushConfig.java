/* Stand-in for the push SDK's config: settings kept in prefs, a device token made once per install. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE);
    }

    public static void setStatAutoPage(Context context, boolean enable) {
        prefs(context).edit().putBoolean("statAutoPage", enable).apply();
    }

    public static String getToken(Context context) {
        String token = prefs(context).getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("token", token).apply();
        }
        return token;
    }
}
