// Stand-in for the SOFTWARE emulator device service's callback interface IPackageInstallListener (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallListener extends IInterface {
    void onInstallFinished() throws RemoteException;

    void onInstallError(int errorCode) throws RemoteException;

    /**
     * This Stub has no onTransact override, so install results from another process never reach
     * these callbacks, unlike AIDL-generated stubs.
     */
    abstract class Stub extends Binder implements IPackageInstallListener {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.sys.IPackageInstallListener";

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
