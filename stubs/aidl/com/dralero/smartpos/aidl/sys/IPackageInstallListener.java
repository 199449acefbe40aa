// Stand-in for the CPAY device service's callback interface IPackageInstallListener (AIDL shape); the real one ships with the terminal.
package com.dralero.smartpos.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallListener extends IInterface {
    void onInstallFinished() throws RemoteException;

    void onInstallError(int errorCode) throws RemoteException;

    /**
     * This Stub has no onTransact, so remote calls never reach its methods, unlike generated AIDL.
     */
    abstract class Stub extends Binder implements IPackageInstallListener {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.sys.IPackageInstallListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPackageInstallListener asInterface(IBinder obj) {
            return obj == null ? null : (IPackageInstallListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
