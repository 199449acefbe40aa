/*
 * Hands out SDK device interfaces backed by a remote device manager. Most getters ask the manager
 * for a binder by a numeric device id, wrap it in the matching AIDL proxy, and pass it to the
 * adapter's getInstance, which rebinds that adapter's shared instance. The pin pad, system service
 * and PSAM adapters receive the manager itself instead. A failed lookup is logged and the getter
 * returns null, and the scanner and custom service getters always return null.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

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
import com.dralero.device.emulator.iccard.AidlICCard;
import com.dralero.device.emulator.oled.AidlOled;
import com.dralero.device.emulator.pboc.AidlEMVL2;
import com.dralero.device.emulator.printer.AidlPrinter;
import com.dralero.device.emulator.qrscan.AidlQuickScan;
import com.dralero.device.emulator.rfcard.AidlRFCard;
import com.dralero.device.emulator.serialport.AidlSerialPort;
import com.dralero.device.emulator.sys.AidlDeviceManager;

/**
 * 软件SDK设备管理类，用于将软件接口IPC调用后填充SDK内定义的接口返回给应用
 *
 */
public class SoftwareSDKDevManager extends BaseSDKDevManager {


    private static SoftwareSDKDevManager instance;

    private AidlDeviceManager manager;

    /**
     * This method is not locked. It creates the single instance on the first call. On later calls
     * it replaces the stored manager only when the stored one is null or not equal to the
     * argument, so the last manager passed is used by every getter.
     */
    public static SoftwareSDKDevManager getInstance(AidlDeviceManager manager) {
        if (instance == null) {
            instance = new SoftwareSDKDevManager(manager);
        } else {
            if (instance.manager == null || !instance.manager.equals(manager)) {
                instance.manager = manager;
            }
        }
        return instance;
    }

    private SoftwareSDKDevManager(AidlDeviceManager manager) {
        this.manager = manager;
    }

    /**
     * Catches any Exception, not only RemoteException. A runtime failure while resolving or
     * wrapping the device, such as a null manager, therefore also ends in a logged error and a
     * null result.
     */
    @Override
    public ICardReaderDev getCardReaderDev() {
        try {
            // 8213：PBOC设备
            AidlEMVL2 pboc = AidlEMVL2.Stub.asInterface(manager.getDevice(8213));
            return CardReaderImpl.getInstance(pboc);
        } catch (Exception e) {
            logger.error(TAG, "获取读卡设备异常，" + e.toString());
        }
        return null;
    }

    /**
     * Passes the manager itself instead of a looked-up binder, so this getter has no failure path
     * of its own and does no logging.
     */
    @Override
    public IPinPadDev getPinPadDev() {
        return PinPadImpl.getInstance(manager);
    }

    @Override
    public IPrinterDev getPrinterDev() {
        try {
            // 8195：打印机设备
            AidlPrinter mPrinter = AidlPrinter.Stub.asInterface(manager.getDevice(8195));
            return PrinterDevImpl.getInstance(mPrinter);
        } catch (RemoteException e) {
            logger.error(TAG, "获取打印机设备异常，" + e.toString());
        }
        return null;
    }

    /**
     * Uses the same device id as getCardReaderDev but wraps the binder in the PBOC service
     * adapter. Like that getter, it catches any Exception and returns null on failure.
     */
    @Override
    public IPbocService getPbocService() {
        try {
            // 8213：PBOC设备
            AidlEMVL2 pboc = AidlEMVL2.Stub.asInterface(manager.getDevice(8213));
            return PbocServiceImpl.getInstance(pboc);
        } catch (Exception e) {
            logger.error(TAG, "获取PBOC服务异常，" + e.toString());
        }
        return null;
    }

    @Override
    public ISystemService getSystemService() {
        return SystemServiceImpl.getInstance(manager);
    }

    @Override
    public ISerialPortDev getSerialPortDev() {
        try {
            // 8200：串口设备
            AidlSerialPort serialPort = AidlSerialPort.Stub.asInterface(manager.getDevice(8200));
            return SerialPortDevImpl.getInstance(serialPort);
        } catch (RemoteException e) {
            logger.error(TAG, "获取串口设备异常，" + e.toString());
        }
        return null;
    }

    @Override
    public IIcCardDev getIcCardDev() {
        try {
            // 8196：IC卡设备
            AidlICCard iccard = AidlICCard.Stub.asInterface(manager.getDevice(8196));
            return IcCardDevImpl.getInstance(iccard);
        } catch (RemoteException e) {
            logger.error(TAG, "获取IC卡设备异常，" + e.toString());
        }
        return null;
    }

    @Override
    public IRfCardDev getRfCardDev() {
        try {
            // 8199：RF卡设备
            AidlRFCard card = AidlRFCard.Stub.asInterface(manager.getDevice(8199));
            return RfCardDevImpl.getInstance(card);
        } catch (RemoteException e) {
            logger.error(TAG, "获取RF卡设备异常，" + e.toString());
        }
        return null;
    }

    /**
     * Logs a failed lookup as a warning rather than an error, as getBarCodeScanner also does. The
     * result is still null.
     */
    @Override
    public IOledDev getOledDev() {
        try {
            // 8211：辅屏设备
            AidlOled mOled = AidlOled.Stub.asInterface(manager.getDevice(8211));
            return OledDevImpl.getInstance(mOled);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取辅屏设备异常，" + e.toString());
        }
        return null;
    }

    @Override
    public IPsamCardDev getPsamCardDev() {
        return PsamCardDevImpl.getInstance(manager);
    }

    @Override
    public IBarCodeScanner getBarCodeScanner() {
        try {
            // 8223：快速扫码设备
            AidlQuickScan quickScan = AidlQuickScan.Stub.asInterface(manager.getDevice(8223));
            return BarCodeScannerImpl.getInstance(quickScan);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取快速扫码设备异常，" + e.toString());
        }
        return null;
    }

    /**
     * Always returns null, so callers must handle a missing scanner.
     */
    @Override
    public IScanner getScanner() {
        return null;
    }

    @Override
    public ICustomService getCustomService() {
        return null;
    }
}
