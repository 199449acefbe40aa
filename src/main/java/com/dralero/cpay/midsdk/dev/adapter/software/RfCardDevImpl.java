/*
 * Adapts an RF card reader reached through the AidlRFCard IPC interface to the AbsRfCardDev
 * contract. A single shared instance holds the current remote handle, which getInstance replaces
 * on each call, and every operation forwards to that handle. Remote failures do not propagate.
 * They are logged and turned into a neutral result: nothing, an empty array, false or null.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.define.AbsRfCardDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.device.emulator.rfcard.AidlRFCard;

/**
 * RF卡设备实现类
 *
 */
public class RfCardDevImpl extends AbsRfCardDev {

    private static RfCardDevImpl instance;

    private AidlRFCard rfCard;

    /**
     * Creates the shared instance lazily under the class lock, then always rebinds it to the given
     * handle, so earlier holders of the instance also start using the newest handle.
     */
    public static RfCardDevImpl getInstance(AidlRFCard rfCard) {
        if (instance == null) {
            synchronized (RfCardDevImpl.class) {
                if (instance == null) {
                    instance = new RfCardDevImpl();
                }
            }
        }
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

    /**
     * Returns the bytes from the remote reset, or a zero-length array when the call fails, so
     * callers can test the length instead of checking for null.
     */
    @Override
    public byte[] reset() {
        try {
            byte[] uuid = rfCard.reset();
            logger.info(TAG,"复位成功，" + HexUtils.bytesToHexString(uuid));
            return uuid;
        } catch (RemoteException e) {
            logRemoteExp("复位RF卡设备失败");
            return new byte[0];
        }
    }

    /**
     * Only a status byte of exactly 1 counts as present. A value of 0, 2 or anything else gives
     * false, as does a failed remote call.
     */
    @Override
    public boolean getStatus() {
        try {
            byte status = rfCard.status();
            if (status != 1) {
                return false;
            } else {
                logger.info(TAG,"RF卡状态，" + status);
                return true;
            }
        } catch (RemoteException e) {
            logRemoteExp("获取RF卡状态失败");
            return false;
        }
    }

    @Override
    public byte[] send(byte[] data) {
        try {
            byte[] res = rfCard.send(data);
            logRemoteExp("发送APDU指令成功，" + HexUtils.bytesToHexString(res));
            return res;
        } catch (RemoteException e) {
            logRemoteExp("发送APDU指令失败");
            return new byte[0];
        }
    }

    /**
     * Maps single-bit codes to card types; for example, 0x10 gives RF_MIFARE1. Any other code
     * leaves the result null, including combined bits such as 0x03, and null is also returned when
     * the remote call fails.
     */
    @Override
    public EnumCardType readCardType() {
        try {
            int type = rfCard.readCardType();
            EnumCardType cardType = null;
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
            logger.info(TAG,"检测到RF卡片类型，" + cardType);
            return cardType;
        } catch (RemoteException e) {
            logRemoteExp("检测RF卡片类型失败");
            return null;
        }
    }
}
