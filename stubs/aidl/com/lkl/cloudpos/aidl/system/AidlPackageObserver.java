// Stand-in for the LKL device service's callback interface AidlPackageObserver (AIDL shape); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPackageObserver extends IInterface {
    void onFinished() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements AidlPackageObserver {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.system.AidlPackageObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; AIDL-generated code returns a Stub.Proxy.
         */
        public static AidlPackageObserver asInterface(IBinder obj) {
            return obj == null ? null : (AidlPackageObserver) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
