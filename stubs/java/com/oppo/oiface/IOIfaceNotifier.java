/*
 * Stand-in for the ROM game service's (Oppo oiface) notifier interface: the service calls
 * onSystemNotify with a JSON of system states.
 */
package com.oppo.oiface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOIfaceNotifier extends IInterface {
    void onSystemNotify(String json) throws RemoteException;

    abstract class Stub extends Binder implements IOIfaceNotifier {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
