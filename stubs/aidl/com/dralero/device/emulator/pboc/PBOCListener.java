// Stand-in for the SOFTWARE emulator device service's callback interface PBOCListener (AIDL shape); the real one ships with the emulator.
package com.dralero.device.emulator.pboc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PBOCListener extends IInterface {
    void requestImportAmount(int amtType) throws RemoteException;

    void requestTipsConfirm(String tips) throws RemoteException;

    void requestAidSelect(int times, String[] aids) throws RemoteException;

    void requestEcashTipsConfirm() throws RemoteException;

    void onConfirmCardInfo(CardInfoData cardInfo) throws RemoteException;

    void requestImportPin(int pinType, boolean lastPin, String amount) throws RemoteException;

    void requestUserAuth(int certType, String certNo) throws RemoteException;

    void onRequestOnline() throws RemoteException;

    void onReadCardOffLineBalance(String firstCode, String firstBalance, String secondCode, String secondBalance) throws RemoteException;

    void onReadCardTransLog(CardTransLog[] logs) throws RemoteException;

    void onReadCardLoadLog(String atc, String checkCode, CardLoadLog[] logs) throws RemoteException;

    void onTransResult(byte result) throws RemoteException;

    void onError(int code) throws RemoteException;

    /**
     * This Stub has no onTransact override, so a remote service's calls never reach these
     * callbacks, unlike AIDL-generated stubs.
     */
    abstract class Stub extends Binder implements PBOCListener {
        private static final String DESCRIPTOR = "com.dralero.device.emulator.pboc.PBOCListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, whereas AIDL-generated code would return a Proxy.
         */
        public static PBOCListener asInterface(IBinder obj) {
            return obj == null ? null : (PBOCListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
