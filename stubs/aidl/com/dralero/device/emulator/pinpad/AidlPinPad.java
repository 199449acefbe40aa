// Stand-in for the SOFTWARE emulator device service's client interface AidlPinPad (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPinPad extends IInterface {
    String getPinPadSn(int key) throws RemoteException;

    String getPinPadSnFromProject(int flag, int position) throws RemoteException;

    boolean disperseMkey(byte[] key, byte index) throws RemoteException;

    boolean downloadKekEncryptedMKey(byte tekIndex, byte tmkIndex, byte[] key, byte[] check, int checkLen) throws RemoteException;

    boolean downTek(byte index, byte[] key, byte[] check) throws RemoteException;

    boolean downKEY(byte[] key) throws RemoteException;

    boolean disperseWkey(byte keyType, byte[] key, byte tmkIndex, byte index) throws RemoteException;

    byte[] getMac(MacInfo macInfo) throws RemoteException;

    byte[] getRandom() throws RemoteException;

    byte[] enCryptData(byte randomFlag, byte index, byte[] random, byte[] data) throws RemoteException;

    void stopGetPin() throws RemoteException;

    boolean display(String line1, String line2) throws RemoteException;

    void getPin(PinInfo pinInfo, PinPadInputPinCallback callback) throws RemoteException;

    void confirmGetPin() throws RemoteException;

    boolean open(int baudRate) throws RemoteException;

    boolean close() throws RemoteException;

    /**
     * This Stub has no onTransact override, so incoming binder calls never reach these methods,
     * unlike AIDL-generated stubs.
     */
    abstract class Stub extends Binder implements AidlPinPad {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.pinpad.AidlPinPad";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, whereas AIDL-generated code would return a Proxy.
         */
        public static AidlPinPad asInterface(IBinder obj) {
            return obj == null ? null : (AidlPinPad) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
