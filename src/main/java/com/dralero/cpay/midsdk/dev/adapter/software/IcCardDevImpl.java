/*
 * Forwards IC card operations to the emulator's AIDL IC card service behind the AbsIcCardDev
 * contract, using a lazily created shared instance. Each operation catches RemoteException, logs
 * it and falls back to a neutral result: nothing for open, close and halt, an empty array for
 * reset and send, and false for getStatus.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsIcCardDev;
import com.dralero.device.emulator.iccard.AidlICCard;

/**
 * IC卡接口实现类-模拟设备
 *
 */

public class IcCardDevImpl extends AbsIcCardDev {
    private AidlICCard icCard;
    private static IcCardDevImpl instance;
    public static IcCardDevImpl getInstance(AidlICCard icCard){
        if(instance == null) {
            synchronized (IcCardDevImpl.class){
                if(instance == null) {
                    instance = new IcCardDevImpl(icCard);
                }
            }
        }

        // The reference is replaced on every call, so the most recent binder passed in is the one
        // every later operation uses.
        instance.icCard = icCard;

        return instance;
    }

    private IcCardDevImpl(AidlICCard icCard){
        this.icCard = icCard;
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
            byte[] data = icCard.reset();
            logger.info(TAG, "复位成功");
            return data;
        } catch (RemoteException e) {
            logRemoteExp("复位IC卡设备失败");

            // Failure is signalled by an empty array rather than null, so callers should check the
            // length.
            return new byte[0];
        }
    }

    @Override
    public boolean getStatus() {
        try {
            byte status = icCard.status();
            // Only a status byte of exactly 1 gives true. A status of 0 or 2, for example, returns
            // false without logging.
            if(1 != status){
                return false;
            }

            //显示下卡片检测状态
            logger.info(TAG, "IC卡状态，"+status);
            return true;
        } catch (RemoteException e) {
            logRemoteExp("获取IC卡状态失败");
            return false;
        }
    }

    @Override
    public byte[] send(byte[] apdu) {
        try {
            byte[] bytes = icCard.send(apdu);
            logRemoteExp("发送APDU指令成功");

            return bytes;
        } catch (RemoteException e) {
            logRemoteExp("发送APDU指令失败");

            // As with reset, an empty array is returned on a remote failure.
            return new byte[0];
        }
    }
}
