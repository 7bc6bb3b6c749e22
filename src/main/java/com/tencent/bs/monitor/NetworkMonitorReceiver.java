/*
 * Narrows broadcasts to connectivity changes and passes their network info on; other actions and
 * null intents are ignored.
 */
package com.tencent.bs.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Hands each connectivity broadcast's network to SystemEventManager. */
public class NetworkMonitorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // The extra can be absent, so a null NetworkInfo may be passed to handleNetworkChange.
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        SystemEventManager.getInstance().handleNetworkChange(info);
    }
}
