// Stand-in for the ZJRC device service's callback interface PinPadInputPinCallback (AIDL shape); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PinPadInputPinCallback extends IInterface {
    void onReadingPin(int currentLength, String activeButton) throws RemoteException;

    void onReadPinCancel() throws RemoteException;

    void onReadPinException() throws RemoteException;

    void onReadPinSuccess(byte[] pinBlock) throws RemoteException;

    void onReadPinTimeout() throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements PinPadInputPinCallback {
        private static final String DESCRIPTOR = "com.zjrc.smartpos.aidl.pinpad.PinPadInputPinCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; AIDL-generated code returns a Stub.Proxy.
         */
        public static PinPadInputPinCallback asInterface(IBinder obj) {
            return obj == null ? null : (PinPadInputPinCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
