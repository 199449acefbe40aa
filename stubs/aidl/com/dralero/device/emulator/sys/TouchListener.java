// Stand-in for the SOFTWARE emulator device service's callback interface TouchListener (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface TouchListener extends IInterface {
    void onTouch(int event) throws RemoteException;

    void onError() throws RemoteException;

    abstract class Stub extends Binder implements TouchListener {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.sys.TouchListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TouchListener asInterface(IBinder obj) {
            // A binder from another process gives null here. AIDL-generated asInterface returns a
            // Proxy for it instead.
            return obj == null ? null : (TouchListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
