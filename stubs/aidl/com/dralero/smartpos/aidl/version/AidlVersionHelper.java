// Stand-in for the CPAY device service's client interface AidlVersionHelper (AIDL shape); the real one ships with the terminal.
package com.dralero.smartpos.aidl.version;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlVersionHelper extends IInterface {
    String readSysVer() throws RemoteException;

    String readMidVer() throws RemoteException;

    String readM3Ver() throws RemoteException;

    String readK21Ver() throws RemoteException;

    String readEmvVer() throws RemoteException;

    String readBasePlatformVer() throws RemoteException;

    abstract class Stub extends Binder implements AidlVersionHelper {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.version.AidlVersionHelper";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; generated AIDL code would return a Proxy for it.
         */
        public static AidlVersionHelper asInterface(IBinder obj) {
            return obj == null ? null : (AidlVersionHelper) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
