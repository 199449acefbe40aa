/*
 * Contract for camera scanning: startScan takes a camera, a timeout and an OnScanCallback, and
 * stopScan ends the scan.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.scanner.EnumCamera;
import com.dralero.cpay.midsdk.dev.define.scanner.OnScanCallback;

public interface IScanner extends BaseInterface {
    final String TAG = IScanner.class.getSimpleName();

    void startScan(EnumCamera cameraType, int timeout, OnScanCallback callback);

    void stopScan();

    void draleroScanInit(String config);
}
