/*
 * Implements the device factory over a remote device manager: most accessors ask the manager for a
 * binder by numeric device id, wrap it in the matching AIDL interface and pass it to that device's
 * singleton adapter. The pin pad, system service and PSAM card adapters receive the manager
 * itself, and the barcode scanner adapter gets neither. A failure while fetching a device is
 * logged or printed and turns into a null return, so callers must check each accessor's result.
 * The factory is one shared instance whose manager handle is replaced whenever getInstance sees a
 * different one.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.adapter.BaseSDKDevManager;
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
import com.dralero.smartpos.aidl.iccard.AidlICCard;
import com.dralero.smartpos.aidl.oled.AidlOled;
import com.dralero.smartpos.aidl.pboc.AidlEMVL2;
import com.dralero.smartpos.aidl.printer.AidlPrinter;
import com.dralero.smartpos.aidl.qrscan.AidlQuickScanZbar;
import com.dralero.smartpos.aidl.rfcard.AidlRFCard;
import com.dralero.smartpos.aidl.serialport.AidlSerialPort;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;
import com.dralero.smartpos.aidl.sys.AidlSystemSettingService;

/**
 * 描述：SDK设备管理到类
 */

public final class CpaySDKDevManager extends BaseSDKDevManager {
    private static CpaySDKDevManager instance;
    private AidlDeviceManager manager;

    /**
     * With an instance already built, the stored manager is replaced when it is null or not equal
     * to the argument, so a later call with null also clears it; an equal handle is kept as is.
     */
    public static CpaySDKDevManager getInstance(AidlDeviceManager manager) {
        if (instance == null) {
            instance = new CpaySDKDevManager(manager);
        } else {
            /**如果返回的是新的对象，则更新该对象*/
            if (instance.manager == null || !instance.manager.equals(manager)) {
                instance.manager = manager;
            }
        }
        return instance;
    }

    private CpaySDKDevManager(AidlDeviceManager manager) {
        this.manager = manager;
    }


    @Override
    public ICardReaderDev getCardReaderDev() {
        try {
            // Device id 8213 is also used by getPbocService, so the card reader and PBOC adapters
            // reach the same remote device through separate singletons. This method and
            // getPbocService catch any Exception, including a NullPointerException from a null
            // manager, while the other binder lookups catch only RemoteException.
            IBinder deviceBinder = manager.getDevice(8213);
            AidlEMVL2 emvDev = AidlEMVL2.Stub.asInterface(deviceBinder) ;
            return CardReaderImpl.getInstance(emvDev);
        } catch (Exception e) {
            logger.error(TAG, "获取读卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IPinPadDev getPinPadDev() {
        return PinPadImpl.getInstance(manager);
    }

    @Override
    public IPrinterDev getPrinterDev() {
        try {
            IBinder printerBinder = manager.getDevice(8195);
            AidlPrinter printerDev = AidlPrinter.Stub.asInterface(printerBinder);
            return PrinterDevImpl.getInstance(printerDev);
        } catch (RemoteException e) {
            logger.error(TAG, "获取打印机设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IPbocService getPbocService() {
        try {
            IBinder deviceBinder = manager.getDevice(8213);
            AidlEMVL2 emvDev = AidlEMVL2.Stub.asInterface(deviceBinder) ;
            return PbocServiceImpl.getInstance(emvDev);
        } catch (Exception e) {
            logger.error(TAG, "获取PBOC服务异常，" + e.toString());
            return null;
        }
    }

    @Override
    public ISystemService getSystemService() {
        return SystemServiceImpl.getInstance(manager);
    }

    @Override
    public ISerialPortDev getSerialPortDev() {
        try {
            IBinder serialPortBinder = manager.getDevice(8200);
            AidlSerialPort serialDev = AidlSerialPort.Stub.asInterface(serialPortBinder);
            return SerialPortDevImpl.getInstance(serialDev);
        } catch (RemoteException e) {
            logger.error(TAG, "获取串口设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IIcCardDev getIcCardDev() {
        try {
            IBinder icCardBinder = manager.getDevice(8196);
            AidlICCard icCardDev = AidlICCard.Stub.asInterface(icCardBinder);
            return IcCardDevImpl.getInstance(icCardDev);
        } catch (RemoteException e) {
            logger.error(TAG, "获取IC卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IRfCardDev getRfCardDev() {
        try {
            IBinder rfCardBinder = manager.getDevice(8199);
            AidlRFCard rfCardDev = AidlRFCard.Stub.asInterface(rfCardBinder);
            return RfCardDevImpl.getInstance(rfCardDev);
        } catch (RemoteException e) {
            logger.error(TAG, "获取RF卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IOledDev getOledDev() {
        try {
            IBinder oledBinder = manager.getDevice(8211);
            AidlOled oledDev = AidlOled.Stub.asInterface(oledBinder);
            return OledDevImpl.getInstance(oledDev);
        } catch (RemoteException e) {
            // Unlike the other lookups, this failure is logged at warn level rather than error.
            logger.warn(TAG, "获取辅屏设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IPsamCardDev getPsamCardDev() {
        // The PSAM card adapter is handed the manager, like the pin pad and system service
        // adapters, so no device id appears here.
        return PsamCardDevImpl.getInstance(manager);
    }

    @Override
    public IBarCodeScanner getBarCodeScanner() {
        // No binder is fetched and the manager is not touched; the scanner adapter is returned
        // directly.
        return BarCodeScannerImpl.getInstance();
    }

    @Override
    public IScanner getScanner() {
        try {
            IBinder scannerBinder = manager.getDevice(8230);
            AidlQuickScanZbar aidlQuickScanZbar = AidlQuickScanZbar.Stub.asInterface(scannerBinder);
            return ScannerImpl.getInstance(aidlQuickScanZbar);
        } catch (RemoteException e) {
            // Here and in getCustomService a RemoteException is only printed to the stack trace,
            // not logged, before null is returned.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ICustomService getCustomService() {
        try {
            IBinder sysServiceBinder = manager.getDevice(8203);
            AidlSystemSettingService sysService = AidlSystemSettingService.Stub.asInterface(sysServiceBinder);
            return CustomServiceImpl.getInstance(sysService);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only when the lookup throws, since the try block returns on success.
        return null;
    }
}
