// Stand-in for the SOFTWARE emulator device service's client interface AidlDeviceManager (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceManager extends IInterface {
    IBinder getDevice(int devType) throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceManager {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.sys.AidlDeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, whereas AIDL-generated code would return a Proxy.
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
