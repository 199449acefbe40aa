// Stand-in for the SOFTWARE emulator device service's client interface AidlEMVL2 (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.pboc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlEMVL2 extends IInterface {
    void checkCard(boolean supportMag, boolean supportIc, boolean supportRf, int timeout, AidlCheckCardListener listener) throws RemoteException;

    void cancelCheckCard() throws RemoteException;

    boolean updateAID(int optFlag, String aid) throws RemoteException;

    boolean updateCAPK(int optFlag, String capk) throws RemoteException;

    boolean importAmount(String amount) throws RemoteException;

    boolean importAidSelectRes(int index) throws RemoteException;

    boolean importPin(String pin) throws RemoteException;

    boolean importUserAuthRes(boolean result) throws RemoteException;

    boolean importMsgConfirmRes(boolean result) throws RemoteException;

    boolean importECashTipConfirmRes(boolean result) throws RemoteException;

    boolean importConfirmCardInfoRes(boolean result) throws RemoteException;

    void importOnlineResp(boolean onlineSuccess, String respCode, String icc55) throws RemoteException;

    int readKernelData(byte[] tagList, byte[] buffer) throws RemoteException;

    boolean clearKernelICTransLog() throws RemoteException;

    void processPBOC(EmvTransData transData, PBOCListener listener) throws RemoteException;

    void endPBOC() throws RemoteException;

    void abortPBOC() throws RemoteException;

    /**
     * This Stub has no onTransact override, so binder calls never reach these methods, unlike
     * AIDL-generated stubs.
     */
    abstract class Stub extends Binder implements AidlEMVL2 {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.pboc.AidlEMVL2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null, whereas AIDL-generated code would return a
         * Proxy.
         */
        public static AidlEMVL2 asInterface(IBinder obj) {
            return obj == null ? null : (AidlEMVL2) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
