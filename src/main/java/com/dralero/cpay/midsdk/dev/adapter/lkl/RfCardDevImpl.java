/*
 * Adapts a remote RF card binder to AbsRfCardDev for contactless cards. getInstance keeps one
 * shared object and replaces its AidlRFCard on each call, so all methods act on the binder given
 * last. Each method forwards one call. A RemoteException is logged through logRemoteExp and turned
 * into a neutral result: nothing for open, close and halt, an empty array for reset and send,
 * false for status and null for the card type. Nothing here checks rfCard for null, so getInstance
 * must have been given a live binder before any other call.
 */
package com.dralero.cpay.midsdk.dev.adapter.lkl;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.define.AbsRfCardDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.lkl.cloudpos.aidl.rfcard.AidlRFCard;

class RfCardDevImpl extends AbsRfCardDev {

    private static RfCardDevImpl instance;

    private AidlRFCard rfCard;

    public static RfCardDevImpl getInstance(AidlRFCard rfCard) {
        if (instance == null) {
            synchronized (RfCardDevImpl.class) {
                if (instance == null) {
                    instance = new RfCardDevImpl();
                }
            }
        }
        // Replaced on every call, outside the lock, and the earlier binder is dropped.
        instance.rfCard = rfCard;
        return instance;
    }

    private RfCardDevImpl() {
    }

    @Override
    public void open() {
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
        // Reached only after a RemoteException. An empty array, not null, marks the remote
        // failure.
        return new byte[0];
    }

    @Override
    public boolean getStatus() {
        try {
            byte status = rfCard.status();
            // Only the value 0x01 counts as a card present. For example, 0x00 or 0x02 return false
            // without the info log.
            if (status != 0x01) {
                return false;
            }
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
            byte[] result = rfCard.send(cmds);
            logger.info(TAG, "发送APDU指令成功，" + HexUtils.bytesToHexString(result));
            return result;
        } catch (RemoteException e) {
            logRemoteExp("发送APDU指令失败");
        }
        return new byte[0];
    }

    @Override
    public EnumCardType readCardType() {
        try {
            // The same one-bit codes as the CPAY service; any other value gives null.
            EnumCardType cardType = null;
            // Each case matches one exact code, so a value with two bits set, such as 0x03, also
            // ends as null.
            switch (rfCard.readCardType()) {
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
        return null;
    }
}
