/*
 * Adapts the emulator's quick-scan AIDL service to the AbsBarCodeScanner contract. A lazily
 * created shared instance holds the service binder, and scanBarCode forwards one scan request to
 * it.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.app.Activity;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsBarCodeScanner;
import com.dralero.device.emulator.qrscan.AidlQuickScan;

/**
 * 二维码扫码器实现类-模拟设备
 */

public class BarCodeScannerImpl extends AbsBarCodeScanner {
    private AidlQuickScan quickScan;
    private static BarCodeScannerImpl instance;

    public static BarCodeScannerImpl getInstance(AidlQuickScan quickScan){
        if(instance == null){
            synchronized (BarCodeScannerImpl.class){
                if(instance == null) {
                    instance = new BarCodeScannerImpl(quickScan);
                }
            }
        }
        // This runs on every call, even when the instance already exists, so the most recent
        // binder passed in is the one later scans use.
        instance.quickScan = quickScan;

        return instance;
    }

    public BarCodeScannerImpl(AidlQuickScan quickScan){
        this.quickScan = quickScan;
    }

    @Override
    public void scanBarCode(Activity activity) {
        // 后置摄像头，640x480，横屏旋转90度
        try {
            // A RemoteException is only printed, and the caller gets no result or error from this
            // method.
            quickScan.startScan(0, 640, 480, 90, "将二维码图片对准扫描框即可自动扫描");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
