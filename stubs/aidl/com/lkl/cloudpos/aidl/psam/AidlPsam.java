// Stand-in for the LKL device service's client interface AidlPsam (AIDL shape); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.psam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPsam extends IInterface {
    void open() throws RemoteException;

    byte[] reset() throws RemoteException;

    byte[] sendApdu(byte[] apdu) throws RemoteException;

    boolean setETU(byte etu) throws RemoteException;

    boolean close() throws RemoteException;

    abstract class Stub extends Binder implements AidlPsam {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.psam.AidlPsam";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; AIDL-generated code returns a Stub.Proxy.
         */
        public static AidlPsam asInterface(IBinder obj) {
            return obj == null ? null : (AidlPsam) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
