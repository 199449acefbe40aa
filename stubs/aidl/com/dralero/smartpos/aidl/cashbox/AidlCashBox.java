// Stand-in for the CPAY device service's client interface AidlCashBox (AIDL shape); the real one ships with the terminal.
package com.dralero.smartpos.aidl.cashbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCashBox extends IInterface {
    boolean popCashBox() throws RemoteException;

    abstract class Stub extends Binder implements AidlCashBox {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.cashbox.AidlCashBox";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlCashBox asInterface(IBinder obj) {
            // A binder from another process gives null here. AIDL-generated asInterface returns a
            // Proxy for it instead.
            return obj == null ? null : (AidlCashBox) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
