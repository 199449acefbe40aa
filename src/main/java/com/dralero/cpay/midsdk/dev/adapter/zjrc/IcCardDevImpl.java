/*
 * Adapts a remote AidlICCard binder for contact IC cards to AbsIcCardDev, sharing one object that
 * getInstance rebinds on every call. open, close, halt, reset, status and send each make one
 * remote call. A RemoteException goes to logRemoteExp and gives a neutral result: nothing, an
 * empty array or false.
 */
package com.dralero.cpay.midsdk.dev.adapter.zjrc;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsIcCardDev;
import com.zjrc.smartpos.aidl.iccard.AidlICCard;

class IcCardDevImpl extends AbsIcCardDev {
    private static IcCardDevImpl instance;

    private AidlICCard icCard;

    public static IcCardDevImpl getInstance(AidlICCard icCard) {
        if(instance == null) {
            synchronized (IcCardDevImpl.class) {
                if(instance == null) {
                    instance = new IcCardDevImpl(icCard);
                }
            }
        }
        // The binder is reassigned on every call, even right after construction, so callers always
        // get the shared instance bound to the latest binder.
        instance.icCard = icCard;
        return instance;
    }

    /**
     * The constructor binds icCard, and getInstance then sets the same binder again on the first
     * call.
     */
    private IcCardDevImpl(AidlICCard icCard) {
        this.icCard = icCard;
    }

    @Override
    public void open() {
        try {
            // There is no null check, so a null icCard throws NullPointerException, which is not
            // caught here.
            icCard.open();
        } catch (RemoteException e) {
            logRemoteExp("打开IC卡设备失败");
        }
    }

    @Override
    public void close() {
        try {
            icCard.close();
        } catch (RemoteException e) {
            logRemoteExp("关闭IC卡设备失败");
        }
    }

    @Override
    public void halt() {
        try {
            // halt, like open and close, gives no success signal, and a failure is only logged.
            icCard.halt();
        } catch (RemoteException e) {
            logRemoteExp("中断IC卡设备失败");
        }
    }

    @Override
    public byte[] reset() {
        // An empty array is returned when reset fails remotely; otherwise the result is whatever
        // the service returns.
        byte[] atr = new byte[0];
        try {
            atr = icCard.reset();
            logger.info(TAG, "复位成功");
        } catch (RemoteException e) {
            logRemoteExp("复位IC卡设备失败");
        }
        return atr;
    }

    @Override
    public boolean getStatus() {
        try {
            byte status = icCard.status();
            // Only a status of exactly 1 yields true; any other value returns false without
            // logging.
            if (status != 1) {
                return false;
            }
            // Logged only on the true path, so this log always shows 1.
            logger.info(TAG, "IC卡状态，" + status);
            return true;
        } catch (RemoteException e) {
            logRemoteExp("获取IC卡状态失败");
            return false;
        }
    }

    @Override
    public byte[] send(byte[] apdu) {
        try {
            byte[] res =  icCard.send(apdu);

            logRemoteExp("发送APDU指令成功");
            return res;
        } catch (RemoteException e) {
            logRemoteExp("发送APDU指令失败");
        }
        // Reached only after a RemoteException; callers get an empty array rather than null.
        return new byte[0];
    }
}
