/*
 * Adapts the device manager's PSAM card slots to IPsamCardDev. getInstance hands out one shared
 * object and rebinds its manager, and open picks a slot and binds its card. sendAPDU, reset,
 * setETU and close then forward to that card. Calls made before a successful open, and remote
 * failures, come back as null or false rather than as exceptions.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.IPsamCardDev;
import com.dralero.cpay.midsdk.dev.define.psam.EnumPsamIndex;
import com.dralero.smartpos.aidl.psam.AidlPsam;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;

/**
 * <Pre>
 * 接口
 * {@link IPsamCardDev}
 *
 * 操作
 * {@link IPsamCardDev#open(EnumPsamIndex)} 打开PSAM设备(需指定PSAM卡槽)
 * {@link IPsamCardDev#sendAPDU(byte[])} 发送APDU命令
 * {@link IPsamCardDev#reset()} 复位PSAM卡
 * {@link IPsamCardDev#setETU(byte)} 设置ETU
 * {@link IPsamCardDev#close()} 关闭PSAM设备
 * </Pre>
 */
class PsamCardDevImpl implements IPsamCardDev {

    private AidlDeviceManager manager;
    private EnumPsamIndex index;
    private AidlPsam psamCard;

    private static PsamCardDevImpl instance;

    /**
     * Every call replaces the manager on the shared instance, so open() uses the manager from the
     * most recent call.
     */
    public static PsamCardDevImpl getInstance(AidlDeviceManager manager) {
        if (instance == null) {
            synchronized (PsamCardDevImpl.class) {
                if (instance == null) {
                    instance = new PsamCardDevImpl();
                }
            }
        }
        instance.manager = manager;
        return instance;
    }

    public PsamCardDevImpl() {

    }

    @Override
    public boolean open(EnumPsamIndex index) {
        // With no manager there is nothing to look the device up in, so both nulls fail early and
        // psamCard stays as it was.
        if (index == null || manager == null) {
            logger.warn(TAG, "打开Psam卡设备失败，Psam卡槽序列号为空或者设备管理器为空");
            return false;
        }
        // Maps the slot to the device number passed to getDevice, so PSAM2 gives 8209. An enum
        // value not listed below keeps the PSAM1 number 8208.
        int deviceIndex = 8208;     //默认是psam1
        switch (index) {
            case PSAM1:
                deviceIndex = 8208;
                break;
            case PSAM2:
                deviceIndex = 8209;
                break;
            case PSAM3:
                deviceIndex = 8210;
                break;
        }
        try {
            // psamCard is assigned only once open() has returned, so a failed open keeps the card
            // opened earlier.
            AidlPsam card = AidlPsam.Stub.asInterface(manager.getDevice(deviceIndex));
            card.open();
            psamCard = card;
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public byte[] sendAPDU(byte[] cmd) {
        // Null covers both "not opened" and a remote failure, so callers cannot tell the two apart
        // from the result.
        if (psamCard == null) {
            logger.warn(TAG, "PSAM卡设备未打开");
            return null;
        }
        try {
            return psamCard.sendApdu(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public byte[] reset() {
        if (psamCard == null) {
            logger.warn(TAG, "PSAM卡设备未打开");
            return null;
        }
        try {
            return psamCard.reset();
        } catch (RemoteException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean setETU(byte etuVal) {
        if (psamCard == null) {
            logger.warn(TAG, "PSAM卡设备未打开");
            return false;
        }
        try {
            return psamCard.setETU(etuVal);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public boolean close() {
        // close does not clear psamCard, so after closing, the other methods still pass their null
        // checks and call the same card.
        if (psamCard == null) {
            logger.warn(TAG, "PSAM卡设备未打开");
            return false;
        }
        try {
            return psamCard.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

}
