/*
 * Adapts the SDK PSAM card interface to a remote AIDL PSAM service obtained from a device manager.
 * getInstance stores the manager, open picks the device for the chosen slot and keeps its proxy,
 * and sendAPDU, reset, setETU and close call through that proxy. Each returns null or false when
 * no card has been opened or the remote call fails.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.IPsamCardDev;
import com.dralero.cpay.midsdk.dev.define.psam.EnumPsamIndex;
import com.dralero.device.emulator.psam.AidlPsam;
import com.dralero.device.emulator.sys.AidlDeviceManager;

/**
 * <pre>
 *     desc   : Psam卡设备适配器
 * </pre>
 */

public class PsamCardDevImpl implements IPsamCardDev {

    private static PsamCardDevImpl instance;
    private AidlPsam psamCard;
    /**
     * Each getInstance call replaces the manager, while psamCard keeps the last opened card across
     * calls.
     */
    private AidlDeviceManager manager;
    private  EnumPsamIndex index;

    /**
     * 获取 {@link PsamCardDevImpl} 实例
     *
     * @param manager 设备管理器
     * @return {@link PsamCardDevImpl} 实例
     */
    public static PsamCardDevImpl getInstance(AidlDeviceManager manager) {
        if (null == instance) {
            synchronized (PsamCardDevImpl.class) {
                if (null == instance)
                    instance = new PsamCardDevImpl();
            }
        }
        instance.manager = manager;
        return instance;
    }

    @Override
    public boolean open(EnumPsamIndex index) {
        if (null == index || null == manager) {
            logger.warn(TAG,"打开Psam卡设备失败，Psam卡槽序列号为空或者设备管理器为空");
            return false;
        }
        // Each slot maps to its own device number for manager.getDevice, and any other enum value
        // keeps the PSAM1 number.
        int devIndex= 0x2010;
        switch (index) {
            case PSAM1:
                devIndex=0x2010;
                break;
            case PSAM2:
                devIndex=0x2011;
                break;
            case PSAM3:
                devIndex=0x2012;
                break;
        }
        try {
            // psamCard is assigned only once open() has returned, so a failed open keeps the card
            // opened earlier.
            AidlPsam card = AidlPsam.Stub.asInterface(manager.getDevice(devIndex));
            card.open();
            psamCard = card;
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public byte[] sendAPDU(byte[] apdu) {

        // psamCard is null only until an open succeeds, and close does not clear it.
        if (psamCard == null) {
            logger.warn(TAG, "PSAM卡设备未打开");
            return null;
        }
        try {
            // The APDU is passed through as given. A null result means either no opened card or a
            // failed remote call, and callers cannot tell the two apart.
            return psamCard.sendApdu(apdu);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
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
            return null;
        }
    }

    @Override
    public boolean setETU(byte etuVal) {
        if (psamCard == null) {
            logger.warn(TAG, "PSAM卡设备未打开");
            return false;
        }
        try {
            // A RemoteException falls through to false, the same result as a false reply from the
            // service.
            return psamCard.setETU(etuVal);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean close() {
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
