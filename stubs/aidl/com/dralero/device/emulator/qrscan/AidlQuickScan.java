// Stand-in for the SOFTWARE emulator device service's client interface AidlQuickScan (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.qrscan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlQuickScan extends IInterface {
    void startScan(int cameraId, int width, int height, int degree, String tips) throws RemoteException;

    abstract class Stub extends Binder implements AidlQuickScan {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.qrscan.AidlQuickScan";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder yields null here, whereas AIDL-generated code would return a Proxy for
         * it.
         */
        public static AidlQuickScan asInterface(IBinder obj) {
            return obj == null ? null : (AidlQuickScan) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
