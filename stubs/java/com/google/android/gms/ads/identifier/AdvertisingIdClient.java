/* Stand-in for the ad-id service: one resettable-style ad id per install, kept in prefs. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Never throws here, unlike Play services, which throws on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences p = context.getSharedPreferences("adid_service", Context.MODE_PRIVATE);
        String id = p.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("id", id).apply();
        }
        return new Info(id);
    }
}
