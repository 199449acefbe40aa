// Stand-in for the LKL device service's callback interface PBOCListener (AIDL shape); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PBOCListener extends IInterface {
    void requestImportAmount(int amtType) throws RemoteException;

    void requestTipsConfirm(String tips) throws RemoteException;

    void requestAidSelect(int selectTimes, String[] aids) throws RemoteException;

    void requestEcashTipsConfirm() throws RemoteException;

    void onConfirmCardInfo(String cardNo) throws RemoteException;

    void requestImportPin(int type, boolean lastFlag, String amount) throws RemoteException;

    void requestUserAuth(int accountType, String accountNo) throws RemoteException;

    void onRequestOnline() throws RemoteException;

    void onReadCardOffLineBalance(String firstMoneyCode, String firstBalance, String secondMoneyCode, String secondBalance) throws RemoteException;

    void onReadCardTransLog(CardTransLog[] logs) throws RemoteException;

    void onReadCardLoadLog(String moneyCode, String balance, CardLoadLog[] logs) throws RemoteException;

    void onTransResult(byte resultCode) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    /**
     * This Stub has no onTransact, so callbacks from another process never arrive, unlike
     * generated AIDL.
     */
    abstract class Stub extends Binder implements PBOCListener {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.emv.PBOCListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null here; generated AIDL code returns a Proxy instead.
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
