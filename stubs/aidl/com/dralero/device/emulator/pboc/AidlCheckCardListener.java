// Stand-in for the SOFTWARE emulator device service's callback interface AidlCheckCardListener (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.pboc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCheckCardListener extends IInterface {
    void onFindMagCard(ParcelableTrackData trackData) throws RemoteException;

    void onSwipeCardFail() throws RemoteException;

    void onFindICCard() throws RemoteException;

    void onFindRFCard() throws RemoteException;

    void onTimeout() throws RemoteException;

    void onCanceled() throws RemoteException;

    void onError(int code) throws RemoteException;

    /**
     * This Stub has no onTransact override, so a remote caller's callbacks never reach these
     * methods, unlike AIDL-generated stubs.
     */
    abstract class Stub extends Binder implements AidlCheckCardListener {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.pboc.AidlCheckCardListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlCheckCardListener asInterface(IBinder obj) {
            return obj == null ? null : (AidlCheckCardListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
