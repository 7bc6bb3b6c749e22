/*
 * Every start command passes the application context, this service and the intent's "configUrl"
 * extra to OfflineCacheManager.init; the extra is null when there is no intent.
 */
package com.tencent.slugsdk.webview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the offline-cache sync (OfflineCacheManager) in its own process,
 * ":ingame_inner_webview_cache"; the manager stops it when done. Extra "configUrl": the config.
 */
public class OfflineCacheService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OfflineCacheManager.init(getApplicationContext(), this, intent == null ? null : intent.getStringExtra("configUrl"));
        // Not sticky: if the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
