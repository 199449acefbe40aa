// Stand-in for the CPAY device service's callback interface IPackageUnInstallListener (AIDL shape); the real one ships with the terminal.
package com.dralero.smartpos.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageUnInstallListener extends IInterface {
    void onRemoveFinished() throws RemoteException;

    void onRemoveError(int errorCode) throws RemoteException;

    /**
     * Without onTransact, unlike generated AIDL, remote callbacks never reach this Stub's methods.
     */
    abstract class Stub extends Binder implements IPackageUnInstallListener {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.sys.IPackageUnInstallListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPackageUnInstallListener asInterface(IBinder obj) {
            return obj == null ? null : (IPackageUnInstallListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
