/*
 * Stand-in for the ROM's game service (Oppo oiface): getOifaceversion answers a version (null when
 * present=false), updateGameInfo keeps each message (sent), systemStatus keeps the notifier;
 * notifySystem(json) plays the service calling it.
 */
package com.oppo.oiface;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OifaceManager {
    public static volatile boolean present = true;
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private static final OifaceManager INSTANCE = new OifaceManager();
    private volatile IOIfaceNotifier notifier;

    private OifaceManager() {
    }

    public static OifaceManager getInstance() {
        return INSTANCE;
    }

    public String getOifaceversion() {
        return present ? "stand-in-1.0" : null;
    }

    public boolean updateGameInfo(String message) {
        if (!present) {
            return false;
        }
        sent.add(message);
        return true;
    }

    public boolean systemStatus(IOIfaceNotifier notifier) {
        this.notifier = notifier;
        return present;
    }

    public void notifySystem(String json) throws RemoteException {
        IOIfaceNotifier n = notifier;
        if (n != null) {
            n.onSystemNotify(json);
        }
    }
}
