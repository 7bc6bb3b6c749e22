/* Stand-in for the assistant base SDK's NetworkManager (outside code): holds the context its callers read. */
package com.tencent.tmassistantbase.network;

import android.content.Context;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    private volatile Context context;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void release() {
    }
}
