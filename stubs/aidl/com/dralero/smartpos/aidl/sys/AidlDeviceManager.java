// Stand-in for the CPAY device service's root device manager AidlDeviceManager (AIDL shape); the real one ships with the terminal.
package com.dralero.smartpos.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceManager extends IInterface {
    IBinder getDevice(int deviceId) throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceManager {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.sys.AidlDeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null here; generated AIDL code returns a Proxy around them.
         */
        public static AidlDeviceManager asInterface(IBinder obj) {
            return obj == null ? null : (AidlDeviceManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
