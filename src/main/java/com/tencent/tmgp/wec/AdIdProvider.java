/*
 * Returns the device's advertising id, or an empty string when the service gives no info or no id;
 * errors from the lookup go to the caller.
 */
package com.tencent.tmgp.wec;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from the ad-id service. Blocks, so call it off the main thread.
 */
public class AdIdProvider {
    public static String fetchAdId(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return info == null || info.getId() == null ? "" : info.getId();
    }
}
