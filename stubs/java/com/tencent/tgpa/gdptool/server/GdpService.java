/*
 * Stand-in for the GDP tool app's service (action com.tencent.tgpa.gdptool.server.GdpService):
 * its binder keeps each updateData(key, value) it receives (received, "key=value").
 */
package com.tencent.tgpa.gdptool.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.tgpa.gdptool.TGPAServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GdpService extends Service {
    public static final String ACTION = "com.tencent.tgpa.gdptool.server.GdpService";
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final TGPAServer.Stub binder = new TGPAServer.Stub() {
        @Override
        public void updateData(String key, String value) {
            received.add(key + "=" + value);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
