// Stand-in for the ZJRC device service's client interface AidlPrinter (AIDL shape); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface AidlPrinter extends IInterface {
    int getPrinterState() throws RemoteException;

    void printText(List<PrintDataObject> data, AidlPrinterStateChangeListener listener) throws RemoteException;

    void printBarCode(String barcode, AidlPrinterStateChangeListener listener) throws RemoteException;

    void printBarCodeFast(String barcode, int align, AidlPrinterStateChangeListener listener) throws RemoteException;

    void printBarCodeExtend(String barcode, int type, int width, int height, int align, AidlPrinterStateChangeListener listener) throws RemoteException;

    void printBmp(int offset, int width, int height, Bitmap bitmap, AidlPrinterStateChangeListener listener) throws RemoteException;

    int printBmpFastSync(Bitmap bitmap, int align) throws RemoteException;

    void setPrinterGray(int gray) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.zjrc.smartpos.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; AIDL-generated code returns a Stub.Proxy.
         */
        public static AidlPrinter asInterface(IBinder obj) {
            return obj == null ? null : (AidlPrinter) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
