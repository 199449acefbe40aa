// Stand-in for the ZJRC device service's client interface AidlQuickScanZbar (AIDL shape); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.qrscan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlQuickScanZbar extends IInterface {
    void init(String key) throws RemoteException;

    void startScan(int cameraId, int timeoutMs, AidlQuickScanZbarListener listener) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements AidlQuickScanZbar {
        private static final String DESCRIPTOR = "com.zjrc.smartpos.aidl.qrscan.AidlQuickScanZbar";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlQuickScanZbar asInterface(IBinder obj) {
            return obj == null ? null : (AidlQuickScanZbar) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
