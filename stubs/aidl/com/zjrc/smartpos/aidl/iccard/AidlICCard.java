// Stand-in for the ZJRC device service's client interface AidlICCard (AIDL shape); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.iccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlICCard extends IInterface {
    void open() throws RemoteException;

    void close() throws RemoteException;

    void halt() throws RemoteException;

    byte[] reset() throws RemoteException;

    byte status() throws RemoteException;

    byte[] send(byte[] apdu) throws RemoteException;

    abstract class Stub extends Binder implements AidlICCard {
        private static final String DESCRIPTOR = "com.zjrc.smartpos.aidl.iccard.AidlICCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; AIDL-generated code returns a Stub.Proxy.
         */
        public static AidlICCard asInterface(IBinder obj) {
            return obj == null ? null : (AidlICCard) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
