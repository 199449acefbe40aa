// Stand-in for the LKL device service's client interface AidlPinpad (AIDL shape); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPinpad extends IInterface {
    boolean open(int baudRate) throws RemoteException;

    boolean close() throws RemoteException;

    boolean loadMainKey(int tmkIndex, byte[] key, byte[] checkValue) throws RemoteException;

    boolean loadEncryptedMainKey(int tekIndex, int tmkIndex, byte[] keyCipher, byte[] checkValue) throws RemoteException;

    boolean loadKEK(byte[] kek) throws RemoteException;

    boolean loadTEK(int tekIndex, byte[] tekCipher, byte[] checkValue) throws RemoteException;

    boolean loadWorkKey(int keyType, int tmkIndex, int workKeyIndex, byte[] keyCipher, byte[] checkValue) throws RemoteException;

    byte[] getMac(int makIndex, int macType, byte[] data) throws RemoteException;

    byte[] getRandom() throws RemoteException;

    byte[] encryptData(int tdkIndex, int mode, byte[] random, byte[] data) throws RemoteException;

    void getPin(PinParam param, GetPinListener listener) throws RemoteException;

    void confirmGetPin() throws RemoteException;

    void stopGetPin() throws RemoteException;

    boolean display(String line1, String line2) throws RemoteException;

    String getSn() throws RemoteException;

    /**
     * Unlike generated AIDL, there is no onTransact, so remote calls never reach these methods.
     */
    abstract class Stub extends Binder implements AidlPinpad {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.pinpad.AidlPinpad";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders yield null here, where generated AIDL returns a Proxy.
         */
        public static AidlPinpad asInterface(IBinder obj) {
            return obj == null ? null : (AidlPinpad) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
