// Stand-in for the LKL device service's client interface AidlSystem (AIDL shape); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSystem extends IInterface {
    String getSerialNo() throws RemoteException;

    void installApp(String apkPath, AidlPackageObserver observer) throws RemoteException;

    void uninstallApp(String packageName, AidlPackageObserver observer) throws RemoteException;

    void reboot() throws RemoteException;

    boolean setSystemTime(String yyyyMMddHHmmss) throws RemoteException;

    String getSystemVersion() throws RemoteException;

    String getEmvVersion() throws RemoteException;

    abstract class Stub extends Binder implements AidlSystem {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.system.AidlSystem";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; AIDL-generated code returns a Stub.Proxy.
         */
        public static AidlSystem asInterface(IBinder obj) {
            return obj == null ? null : (AidlSystem) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
