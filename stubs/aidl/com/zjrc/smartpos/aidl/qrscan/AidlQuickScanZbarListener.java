// Stand-in for the ZJRC device service's callback interface AidlQuickScanZbarListener (AIDL shape); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.qrscan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlQuickScanZbarListener extends IInterface {
    void onSuccess(String content) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onTimeout() throws RemoteException;

    abstract class Stub extends Binder implements AidlQuickScanZbarListener {
        private static final String DESCRIPTOR = "com.zjrc.smartpos.aidl.qrscan.AidlQuickScanZbarListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlQuickScanZbarListener asInterface(IBinder obj) {
            return obj == null ? null : (AidlQuickScanZbarListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
