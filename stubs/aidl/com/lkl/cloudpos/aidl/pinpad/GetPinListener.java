// Stand-in for the LKL device service's callback interface GetPinListener (AIDL shape); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Unlike generated AIDL code, Stub.asInterface here gives null for a remote binder, and incoming
 * transactions never reach these methods.
 */
public interface GetPinListener extends IInterface {
    void onInputKey(int length) throws RemoteException;

    void onCancel() throws RemoteException;

    void onConfirm(byte[] pinBlock) throws RemoteException;

    void onTimeout() throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements GetPinListener {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.pinpad.GetPinListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GetPinListener asInterface(IBinder obj) {
            return obj == null ? null : (GetPinListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
