package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.scanner.EnumCamera;
import com.dralero.cpay.midsdk.dev.define.scanner.OnScanCallback;
import com.dralero.cpay.midsdk.dev.define.system.AbsScanner;
import com.dralero.smartpos.aidl.qrscan.AidlQuickScanZbar;

/**
 * <Pre>
 * 接口
 * {@link AbsScanner}
 *
 * 操作
 * {@link AbsScanner#draleroScanInit(String)} 初始化扫码服务
 * </Pre>
 */
class ScannerImpl extends AbsScanner {

    private static ScannerImpl instance;

    private AidlQuickScanZbar aidlScan;

    /**
     * Each call replaces the scanner binder for every holder of the instance.
     */
    public static ScannerImpl getInstance(AidlQuickScanZbar scanZbar) {
        if (instance == null) {
            instance = new ScannerImpl();
        }
        instance.aidlScan = scanZbar;
        return instance;
    }

    @Override
    public void draleroScanInit(String key) {
        try {
            aidlScan.init(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScan(EnumCamera camera, int timeoutMs, OnScanCallback callback) {

    }

    @Override
    public void stopScan() {

    }
}
