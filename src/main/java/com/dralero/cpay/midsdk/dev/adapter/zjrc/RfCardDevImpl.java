/*
 * Forwards contactless card operations to a remote RF card binder held on one shared instance.
 * getInstance swaps in the binder, and each method calls it directly, logging remote failures
 * through logRemoteExp. The void calls open, close and halt only log. reset and send turn a
 * failure into an empty array, getStatus turns it into false, and readCardType maps the bit code
 * from the service onto EnumCardType or null. No method tracks whether open has run; each call
 * goes straight to the binder.
 */
package com.dralero.cpay.midsdk.dev.adapter.zjrc;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.define.AbsRfCardDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.zjrc.smartpos.aidl.rfcard.AidlRFCard;

/**
 * <Pre>
 * 接口
 * {@link com.dralero.cpay.midsdk.dev.define.IRfCardDev}
 *
 * 操作
 * {@link com.dralero.cpay.midsdk.dev.define.IRfCardDev#open()} 打开RF设备
 * {@link com.dralero.cpay.midsdk.dev.define.IRfCardDev#close()} 关闭RF设备
 * {@link com.dralero.cpay.midsdk.dev.define.IRfCardDev#reset()} 复位RF设备 返回复位数据
 * {@link com.dralero.cpay.midsdk.dev.define.IRfCardDev#halt()} 中断RF设备
 * {@link com.dralero.cpay.midsdk.dev.define.IRfCardDev#readCardType()} 获取RF卡类型
 * {@link com.dralero.cpay.midsdk.dev.define.IRfCardDev#send(byte[])} 发送APDU指令
 * {@link com.dralero.cpay.midsdk.dev.define.IRfCardDev#getStatus()} 获取设备状态
 * </Pre>
 */
class RfCardDevImpl extends AbsRfCardDev {

    private static RfCardDevImpl instance;

    private AidlRFCard rfCard;

    /**
     * Shared singleton. Each call replaces rfCard for every holder of the instance. No method
     * checks rfCard for null.
     */
    public static RfCardDevImpl getInstance(AidlRFCard rfCard) {
        if (instance == null) {
            synchronized (RfCardDevImpl.class) {
                if (instance == null) {
                    instance = new RfCardDevImpl();
                }
            }
        }

        // Assigned outside the lock after the instance exists, so when callers race, the last
        // caller's binder wins.
        instance.rfCard = rfCard;
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private RfCardDevImpl() {
    }

    @Override
    public void open() {
        // Remote failures are logged and swallowed, so open, close and halt give the caller no
        // failure signal.
        try {
            rfCard.open();
        } catch (RemoteException e) {
            logRemoteExp("打开RF卡设备失败");
        }
    }

    @Override
    public void close() {
        try {
            rfCard.close();
        } catch (RemoteException e) {
            logRemoteExp("关闭RF卡设备失败");
        }
    }

    @Override
    public void halt() {
        try {
            rfCard.halt();
        } catch (RemoteException e) {
            logRemoteExp("中断RF卡设备失败");
        }
    }

    @Override
    public byte[] reset() {
        try {
            byte[] result = rfCard.reset();
            logger.info(TAG, "复位成功，" + HexUtils.bytesToHexString(result));
            return result;
        } catch (RemoteException e) {
            logRemoteExp("复位RF卡设备失败");
        }

        // On failure this returns an empty array rather than null, so callers should check the
        // length.
        return new byte[0];
    }

    @Override
    public boolean getStatus() {
        try {
            byte status = rfCard.status();
            // Only 0x01 counts as ready. Any other status returns false without being logged.
            if (status != 0x01) {
                return false;
            }

            // Reached only in the ready case, so this log line always shows 1.
            logger.info(TAG, "RF卡状态，" + status);
            return true;
        } catch (RemoteException e) {
            logRemoteExp("获取RF卡状态失败");
        }

        return false;
    }

    @Override
    public byte[] send(byte[] cmds) {
        try {
            // The reply is logged as hex and returned unchanged. An empty array is returned only
            // when the remote call throws.
            byte[] result = rfCard.send(cmds);
            logger.info(TAG, "发送APDU指令成功，" + HexUtils.bytesToHexString(result));
            return result;
        } catch (RemoteException e) {
            logRemoteExp("发送APDU指令失败");
        }

        // On failure this returns an empty array rather than null.
        return new byte[0];
    }

    @Override
    public EnumCardType readCardType() {
        try {
            // Each card type is a single bit code. Any other value, such as a combination like
            // 0x03, leaves cardType null. That null is logged and returned the same way as a
            // remote failure.
            EnumCardType cardType = null;
            // Example: a return of 0x10 maps to RF_MIFARE1. A return of 0x20 matches no case, so
            // null is logged and returned.
            int type = rfCard.readCardType();
            switch (type) {
                case 0x01:
                    cardType = EnumCardType.RF_ISO14443_A;
                    break;
                case 0x02:
                    cardType = EnumCardType.RF_ISO14443_B;
                    break;
                case 0x04:
                    cardType = EnumCardType.RF_ISO15693;
                    break;
                case 0x08:
                    cardType = EnumCardType.RF_ICODE1;
                    break;
                case 0x10:
                    cardType = EnumCardType.RF_MIFARE1;
                    break;
            }
            logger.info(TAG, "检测到RF卡片类型，" + cardType);
            return cardType;
        } catch (RemoteException e) {
            logRemoteExp("检测RF卡片类型失败");
        }

        // Reached only after a remote failure, because an unmatched type already returns from
        // inside the try.
        return null;
    }
}
