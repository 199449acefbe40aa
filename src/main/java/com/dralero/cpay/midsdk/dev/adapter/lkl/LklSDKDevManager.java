/*
 * Hands out device adapters backed by a single LKL device-service binder. Each getter asks the
 * service for that device's binder, wraps it with Stub.asInterface and passes it to the adapter's
 * getInstance, so every call rebinds the adapter's shared instance to the current service. Getters
 * that hit a failure log it and return null. Devices this service lacks throw
 * UnsupportDeviceException. getInstance keeps one manager and swaps its service whenever a
 * different one is supplied.
 */
package com.dralero.cpay.midsdk.dev.adapter.lkl;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.adapter.BaseSDKDevManager;
import com.dralero.cpay.midsdk.dev.common.exception.UnsupportDeviceException;
import com.dralero.cpay.midsdk.dev.define.IBarCodeScanner;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.ICustomService;
import com.dralero.cpay.midsdk.dev.define.IIcCardDev;
import com.dralero.cpay.midsdk.dev.define.IOledDev;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.IPsamCardDev;
import com.dralero.cpay.midsdk.dev.define.IRfCardDev;
import com.dralero.cpay.midsdk.dev.define.IScanner;
import com.dralero.cpay.midsdk.dev.define.ISerialPortDev;
import com.dralero.cpay.midsdk.dev.define.ISystemService;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.emv.AidlEMVL2;
import com.lkl.cloudpos.aidl.iccard.AidlICCard;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.rfcard.AidlRFCard;
import com.lkl.cloudpos.aidl.serialport.AidlSerialPort;

/**
 * 描述：LKL SDK设备管理类
 */
public final class LklSDKDevManager extends BaseSDKDevManager {
    /**
     * One manager per process; getInstance reuses it and swaps in the device service it is given.
     */
    private static LklSDKDevManager instance;
    /**
     * Replaced by getInstance when a different service arrives. Every getter reads this field on
     * each call, so adapters fetched afterwards use the new binder.
     */
    private AidlDeviceService service;

    public static LklSDKDevManager getInstance(AidlDeviceService service) {
        if (instance == null) {
            instance = new LklSDKDevManager(service);
        } else {
            /**如果返回的是新的对象，则更新该对象*/
            if (instance.service == null || !instance.service.equals(service)) {
                instance.service = service;
            }
        }
        return instance;
    }

    private LklSDKDevManager(AidlDeviceService service) {
        this.service = service;
    }

    /**
     * As in CpaySDKDevManager: the card reader and the PBOC service wrap the EMV binder and turn a
     * null service into a null return; the other getters catch only RemoteException.
     */
    @Override
    public ICardReaderDev getCardReaderDev() {
        try {
            // Runs on every request, so each reader fetch asks the service for a fresh EMV binder
            // and rebinds the shared CardReaderImpl to it.
            AidlEMVL2 emvDev = AidlEMVL2.Stub.asInterface(service.getEMVL2());
            return CardReaderImpl.getInstance(emvDev);
        } catch (Exception e) {
            logger.error(TAG, "获取读卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IPinPadDev getPinPadDev() {
        // The pin pad, system service and PSAM adapters receive the device service itself.
        return PinPadImpl.getInstance(service);
    }

    @Override
    public IPrinterDev getPrinterDev() {
        try {
            AidlPrinter printerDev = AidlPrinter.Stub.asInterface(service.getPrinter());
            return PrinterDevImpl.getInstance(printerDev);
        } catch (RemoteException e) {
            logger.error(TAG, "获取打印机设备异常，" + e.toString());
            // A null return here means the service call threw RemoteException, and callers must
            // check for it. The serial-port, IC and RF getters below follow the same rule.
            return null;
        }
    }

    @Override
    public IPbocService getPbocService() {
        try {
            AidlEMVL2 emvDev = AidlEMVL2.Stub.asInterface(service.getEMVL2());
            // The PBOC service wraps the same EMV binder as the card reader. Each of the two
            // fetches that binder anew.
            return PbocServiceImpl.getInstance(emvDev);
        } catch (Exception e) {
            logger.error(TAG, "获取PBOC服务异常，" + e.toString());
            return null;
        }
    }

    @Override
    public ISystemService getSystemService() {
        // Like the pin pad, this adapter is built from the service directly, with no exception
        // handling in this getter.
        return SystemServiceImpl.getInstance(service);
    }

    @Override
    public ISerialPortDev getSerialPortDev() {
        try {
            AidlSerialPort serialDev = AidlSerialPort.Stub.asInterface(service.getSerialPort());
            return SerialPortDevImpl.getInstance(serialDev);
        } catch (RemoteException e) {
            logger.error(TAG, "获取串口设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IIcCardDev getIcCardDev() {
        try {
            AidlICCard icCardDev = AidlICCard.Stub.asInterface(service.getInsertCardReader());
            return IcCardDevImpl.getInstance(icCardDev);
        } catch (RemoteException e) {
            logger.error(TAG, "获取IC卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IRfCardDev getRfCardDev() {
        try {
            AidlRFCard rfCardDev = AidlRFCard.Stub.asInterface(service.getRFIDReader());
            return RfCardDevImpl.getInstance(rfCardDev);
        } catch (RemoteException e) {
            logger.error(TAG, "获取RF卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IPsamCardDev getPsamCardDev() {
        return PsamCardDevImpl.getInstance(service);
    }

    /**
     * The LKL service has no OLED, scanner, bar-code scanner or custom service.
     */
    @Override
    public IOledDev getOledDev() {
        // These getters never return. A caller that probes for optional devices must catch
        // UnsupportDeviceException.
        throw new UnsupportDeviceException("OLED");
    }

    @Override
    public IBarCodeScanner getBarCodeScanner() {
        throw new UnsupportDeviceException("BarCodeScanner");
    }

    @Override
    public IScanner getScanner() {
        throw new UnsupportDeviceException("Scanner");
    }

    @Override
    public ICustomService getCustomService() {
        throw new UnsupportDeviceException("CustomService");
    }
}
