// Stand-in for the LKL device service's client interface AidlDeviceService (AIDL shape); the real one ships with the terminal.
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {
    IBinder getEMVL2() throws RemoteException;

    IBinder getInsertCardReader() throws RemoteException;

    IBinder getRFIDReader() throws RemoteException;

    IBinder getPSAMReader(int slot) throws RemoteException;

    IBinder getPinpad(int type) throws RemoteException;

    IBinder getPrinter() throws RemoteException;

    IBinder getSerialPort() throws RemoteException;

    IBinder getSystemService() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Binders from another process yield null here, while generated AIDL code wraps them in a
         * Proxy.
         */
        public static AidlDeviceService asInterface(IBinder obj) {
            return obj == null ? null : (AidlDeviceService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
