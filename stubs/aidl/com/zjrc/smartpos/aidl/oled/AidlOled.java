// Stand-in for the ZJRC device service's client interface AidlOled (AIDL shape); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.oled;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlOled extends IInterface {
    boolean show(String line1, String line2) throws RemoteException;

    boolean clear() throws RemoteException;

    abstract class Stub extends Binder implements AidlOled {
        private static final String DESCRIPTOR = "com.zjrc.smartpos.aidl.oled.AidlOled";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; AIDL-generated code returns a Stub.Proxy.
         */
        public static AidlOled asInterface(IBinder obj) {
            return obj == null ? null : (AidlOled) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
