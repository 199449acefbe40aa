package com.dralero.cpay.midsdk.dev.adapter.lkl;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsIcCardDev;
import com.lkl.cloudpos.aidl.iccard.AidlICCard;

/**
 * Wraps the LKL IC card binder. Each method forwards to the binder; on a RemoteException it logs
 * through logRemoteExp and returns a neutral value (an empty array or false) instead of throwing.
 * One instance is shared, and getInstance rebinds it to whatever binder it is given.
 */
class IcCardDevImpl extends AbsIcCardDev {
    private static IcCardDevImpl instance;

    private AidlICCard icCard;

    public static IcCardDevImpl getInstance(AidlICCard icCard) {
        if (instance == null) {
            synchronized (IcCardDevImpl.class) {
                if (instance == null) {
                    instance = new IcCardDevImpl();
                }
            }
        }
        // Set on every call, the first one included, so the shared instance always uses the latest
        // binder.
        instance.icCard = icCard;
        return instance;
    }

    private IcCardDevImpl() {
    }

    @Override
    public void open() {
        try {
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
            icCard.halt();
        } catch (RemoteException e) {
            logRemoteExp("中断IC卡设备失败");
        }
    }

    @Override
    public byte[] reset() {
        try {
            byte[] atr = icCard.reset();
            logger.info(TAG, "复位成功");
            return atr;
        } catch (RemoteException e) {
            logRemoteExp("复位IC卡设备失败");
        }
        // Reached only after a RemoteException, so callers get an empty ATR rather than null.
        return new byte[0];
    }

    @Override
    public boolean getStatus() {
        try {
            byte status = icCard.status();
            // Only a status byte of exactly 1 counts as true. Any other value returns false
            // without being logged.
            if (status != 1) {
                return false;
            }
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
            byte[] res = icCard.send(apdu);
            logger.info(TAG, "发送APDU指令成功");
            return res;
        } catch (RemoteException e) {
            logRemoteExp("发送APDU指令失败");
        }
        // Reached only after a RemoteException; the caller gets an empty response array.
        return new byte[0];
    }
}
