// Stand-in for the SOFTWARE emulator device service's callback interface AidlPrinterStateChangeListener (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterStateChangeListener extends IInterface {
    void onPrintFinish() throws RemoteException;

    void onPrintError(int errorCode) throws RemoteException;

    void onPrintOutOfPaper() throws RemoteException;

    /**
     * This Stub has no onTransact override, so printer events from another process never reach
     * these callbacks, unlike AIDL-generated stubs.
     */
    abstract class Stub extends Binder implements AidlPrinterStateChangeListener {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.printer.AidlPrinterStateChangeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinterStateChangeListener asInterface(IBinder obj) {
            return obj == null ? null : (AidlPrinterStateChangeListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
