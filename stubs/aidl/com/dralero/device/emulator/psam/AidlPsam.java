// Stand-in for the SOFTWARE emulator device service's client interface AidlPsam (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.psam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPsam extends IInterface {
    void open() throws RemoteException;

    byte[] sendApdu(byte[] apdu) throws RemoteException;

    byte[] reset() throws RemoteException;

    boolean setETU(byte etu) throws RemoteException;

    boolean close() throws RemoteException;

    abstract class Stub extends Binder implements AidlPsam {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.psam.AidlPsam";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, whereas AIDL-generated code would wrap it
         * in a Proxy.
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
