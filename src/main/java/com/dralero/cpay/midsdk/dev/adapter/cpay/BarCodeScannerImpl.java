/*
 * Launches a camera scan for QR codes and barcodes on the given Activity by building camera and
 * scan-screen settings and handing them to a scanner library client. getInstance lazily creates
 * one shared instance under a class lock.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.app.Activity;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsBarCodeScanner;
import com.dralero.smartzbar.aidl.qrscan.CameraBeanZbar;
import com.dralero.smartzbar.aidl.qrscan.QuickScannerZbar;
import com.dralero.smartzbar.aidl.qrscan.ScanUiBeanZbar;

import java.util.HashMap;

class BarCodeScannerImpl extends AbsBarCodeScanner {
    private static BarCodeScannerImpl instance;


    public static BarCodeScannerImpl getInstance() {
        if (instance == null) {
            synchronized (BarCodeScannerImpl.class) {
                if (instance == null) {
                    instance = new BarCodeScannerImpl();
                }
            }
        }
        return instance;
    }

    public BarCodeScannerImpl() {
    }

    @Override
    public void scanBarCode(Activity act) {
        /**自定义参数*/
        int width = 640;
        int height = 480;
        /**横屏用到*/
        int degree = 90;

        HashMap customCamera = new HashMap();
        customCamera.put("customCamera", "100");
        customCamera.put("AutoExposureLock", false);
        customCamera.put("setExposureValue", false);
        // The 640 by 480 size and the degree value of 90 set above go into this camera bean, and
        // the extra options in customCamera travel with it through setExternalMap.
        CameraBeanZbar cameraBeanZbar = new CameraBeanZbar(0, width, height, 5, 60, degree, 1);
        cameraBeanZbar.setExternalMap(customCamera);

        HashMap customUi = new HashMap();
        customUi.put("customParam1", "100");
        ScanUiBeanZbar scanUiBeanZbar = new ScanUiBeanZbar(0, 0, 0, true, 0, 0, 0, "", "将二维码图片对准扫描框即可自动扫描", 0, 0, -1, 0, false);
        scanUiBeanZbar.setExternalMap(customUi);

        QuickScannerZbar quickScan = new QuickScannerZbar();
        // Each scan creates and initialises a new client before starting it; a RemoteException is
        // only printed, so the caller gets no sign of failure.
        quickScan.libInit(act);
        try {
            quickScan.startScan(act, cameraBeanZbar, scanUiBeanZbar);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
