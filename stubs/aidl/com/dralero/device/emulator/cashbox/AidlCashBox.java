// Stand-in for the SOFTWARE emulator device service's client interface AidlCashBox (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.cashbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCashBox extends IInterface {
    boolean popCashBox() throws RemoteException;

    abstract class Stub extends Binder implements AidlCashBox {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.cashbox.AidlCashBox";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlCashBox asInterface(IBinder obj) {
            return obj == null ? null : (AidlCashBox) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
