/*
 * Stand-in for the GDP tool's service interface (an AIDL interface of a separate tool app):
 * updateData(key, value) sends one value to the tool. Stub is the service side, asInterface gives
 * the local Stub or a proxy that transacts with a remote one.
 */
package com.tencent.tgpa.gdptool;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TGPAServer extends IInterface {
    void updateData(String key, String value) throws RemoteException;

    abstract class Stub extends Binder implements TGPAServer {
        static final String DESCRIPTOR = "com.tencent.tgpa.gdptool.TGPAServer";
        static final int TRANSACTION_UPDATE_DATA = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TGPAServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TGPAServer) {
                return (TGPAServer) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_UPDATE_DATA) {
                data.enforceInterface(DESCRIPTOR);
                updateData(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements TGPAServer {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void updateData(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    remote.transact(TRANSACTION_UPDATE_DATA, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
