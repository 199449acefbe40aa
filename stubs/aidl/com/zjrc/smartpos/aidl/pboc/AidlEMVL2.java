// Stand-in for the ZJRC device service's client interface AidlEMVL2 (AIDL shape); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.pboc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlEMVL2 extends IInterface {
    void checkCard(boolean supportMag, boolean supportIC, boolean supportRF, int timeout, AidlCheckCardListener listener) throws RemoteException;

    void cancelCheckCard() throws RemoteException;

    boolean updateAID(int optFlag, String aid) throws RemoteException;

    boolean updateCAPK(int optFlag, String capk) throws RemoteException;

    boolean importAmount(String amount) throws RemoteException;

    boolean importAidSelectRes(int index) throws RemoteException;

    boolean importPin(String pin) throws RemoteException;

    boolean importConfirmCardInfoRes(boolean confirm) throws RemoteException;

    boolean importECashTipConfirmRes(boolean confirm) throws RemoteException;

    boolean importMsgConfirmRes(boolean confirm) throws RemoteException;

    boolean importUserAuthRes(boolean confirm) throws RemoteException;

    void importOnlineResp(boolean onlineSuccess, String respCode, String icc55) throws RemoteException;

    int readKernelData(byte[] tags, byte[] outBuf) throws RemoteException;

    boolean clearKernelICTransLog() throws RemoteException;

    void processPBOC(EmvTransData transData, PBOCListener listener) throws RemoteException;

    void endPBOC() throws RemoteException;

    void abortPBOC() throws RemoteException;

    /**
     * Unlike AIDL-generated Stubs, onTransact is not overridden, so incoming Binder calls never
     * reach these methods.
     */
    abstract class Stub extends Binder implements AidlEMVL2 {
        private static final String DESCRIPTOR = "com.zjrc.smartpos.aidl.pboc.AidlEMVL2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; AIDL-generated code returns a Stub.Proxy.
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
