// Stand-in for the CPAY device service's client interface AidlPinPad (AIDL shape); the real one ships with the terminal.
package com.dralero.smartpos.aidl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPinPad extends IInterface {
    String getPinPadSn(int key) throws RemoteException;

    String getPinPadSnFromProject(int type, int sn) throws RemoteException;

    boolean disperseMkey(byte[] keyAndCheck, byte tmkIndex) throws RemoteException;

    boolean disperseSM4Mkey(int part, byte[] keyAndCheck, byte tmkIndex) throws RemoteException;

    boolean downTMK(byte[] tmk, byte[] checkValue, byte tmkIndex) throws RemoteException;

    boolean downloadKekEncryptedMKey(byte tekIndex, byte tmkIndex, byte[] tmkCipher, byte[] checkValue, int checkValueLen) throws RemoteException;

    boolean downTek(byte tekIndex, byte[] tekCipher, byte[] checkValue) throws RemoteException;

    boolean downKEY(byte[] kek) throws RemoteException;

    boolean disperseWkey(byte keyType, byte[] keyAndCheck, byte tmkIndex, byte wkIndex) throws RemoteException;

    byte[] getMac(MacInfo macInfo) throws RemoteException;

    byte[] getRandom() throws RemoteException;

    byte[] enCryptData(byte mode, byte tdkIndex, byte[] random, byte[] data) throws RemoteException;

    void stopGetPin() throws RemoteException;

    boolean display(String line1, String line2) throws RemoteException;

    void getPinWithTime(PinInfo pinInfo, PinPadInputPinCallback callback, int timeout) throws RemoteException;

    void getPin(PinInfo pinInfo, PinPadInputPinCallback callback) throws RemoteException;

    void confirmGetPin() throws RemoteException;

    boolean open(int baudRate) throws RemoteException;

    boolean close() throws RemoteException;

    byte[] getHardWareSN() throws RemoteException;

    byte[] getMacForSNK(String clearAccount, String panSn) throws RemoteException;

    /**
     * This Stub has no onTransact, unlike a generated one, so calls from another process never
     * reach these methods.
     */
    abstract class Stub extends Binder implements AidlPinPad {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.pinpad.AidlPinPad";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPinPad asInterface(IBinder obj) {
            // A remote binder gives null here, whereas AIDL-generated asInterface wraps it in a
            // Proxy that marshals each call across processes.
            return obj == null ? null : (AidlPinPad) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
