/*
 * Wraps one PSAM reader, obtained from the remote device service, behind IPsamCardDev. getInstance
 * returns a single shared object and rebinds it to the service passed in on each call. open
 * fetches the reader for a slot and keeps it in psamCard, and sendAPDU, reset, setETU and close
 * all work on that stored reader. Any of these called before a successful open logs a warning and
 * returns null or false, and every RemoteException is printed and turned into the same null or
 * false.
 */
package com.dralero.cpay.midsdk.dev.adapter.lkl;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.IPsamCardDev;
import com.dralero.cpay.midsdk.dev.define.psam.EnumPsamIndex;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.psam.AidlPsam;

class PsamCardDevImpl implements IPsamCardDev {

    private AidlDeviceService service;
    /**
     * Set only after the remote open call succeeds and never cleared here, so after close it still
     * points at the last reader opened.
     */
    private AidlPsam psamCard;

    private static PsamCardDevImpl instance;

    public static PsamCardDevImpl getInstance(AidlDeviceService service) {
        if (instance == null) {
            synchronized (PsamCardDevImpl.class) {
                if (instance == null) {
                    instance = new PsamCardDevImpl();
                }
            }
        }
        // Runs on every call, outside the lock, so the shared instance always uses the latest
        // service. A null service makes open fail.
        instance.service = service;
        return instance;
    }

    private PsamCardDevImpl() {
    }

    @Override
    public boolean open(EnumPsamIndex index) {
        if (index == null || service == null) {
            logger.warn(TAG, "打开Psam卡设备失败，Psam卡槽序列号为空或者设备服务为空");
            return false;
        }
        try {
            // The LKL service numbers the PSAM slots from 0: PSAM1 is slot 0.
            AidlPsam card = AidlPsam.Stub.asInterface(service.getPSAMReader(index.ordinal()));
            card.open();
            // Assigned only after card.open() returns, so a failed open leaves any earlier reader
            // in place.
            psamCard = card;
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public byte[] sendAPDU(byte[] cmd) {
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
        if (psamCard == null) {
            logger.warn(TAG, "PSAM卡设备未打开");
            return false;
        }
        try {
            // A false from the service passes straight through, and psamCard is kept either way.
            return psamCard.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
