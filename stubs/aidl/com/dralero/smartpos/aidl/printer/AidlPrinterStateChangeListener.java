// Stand-in for the CPAY device service's callback interface AidlPrinterStateChangeListener (AIDL shape); the real one ships with the terminal.
package com.dralero.smartpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterStateChangeListener extends IInterface {
    void onPrintFinish() throws RemoteException;

    void onPrintError(int errorCode) throws RemoteException;

    void onPrintOutOfPaper() throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinterStateChangeListener {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinterStateChangeListener asInterface(IBinder obj) {
            // A binder from another process gives null here. AIDL-generated asInterface returns a
            // Proxy for it instead.
            return obj == null ? null : (AidlPrinterStateChangeListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
