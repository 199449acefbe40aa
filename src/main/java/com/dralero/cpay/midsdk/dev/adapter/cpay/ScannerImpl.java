/*
 * Bridges the SDK scanner API to the barcode scan service. draleroScanInit passes a key to the
 * service, and startScan registers a listener that logs each outcome and relays it to the caller's
 * OnScanCallback. stopScan ends a running scan, and getInstance keeps one shared object, rebinding
 * the service on every call.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.define.scanner.EnumCamera;
import com.dralero.cpay.midsdk.dev.define.scanner.OnScanCallback;
import com.dralero.cpay.midsdk.dev.define.system.AbsScanner;
import com.dralero.smartpos.aidl.qrscan.AidlQuickScanZbar;
import com.dralero.smartpos.aidl.qrscan.AidlQuickScanZbarListener;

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
            // A RemoteException here is only printed, so the caller gets no sign that init failed.
            aidlScan.init(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScan(EnumCamera camera, int timeoutMs, final OnScanCallback callback) {
        // With no callback the result could not be delivered, so the scan is not started at all.
        if (callback == null) {
            logger.warn(TAG, "扫码失败，扫码回调为空");
            return;
        }
        // Any camera other than FRONT, null included, falls to 0. The listener is invoked by the
        // service over Binder, so the callback may run off the calling thread.
        try {
            // 0：后置摄像头，1：前置摄像头
            aidlScan.startScan(EnumCamera.FRONT.equals(camera) ? 1 : 0, timeoutMs, new AidlQuickScanZbarListener.Stub() {
                @Override
                public void onSuccess(String content) throws RemoteException {
                    logger.info(TAG, "扫码成功，" + content);
                    callback.onSuccess(content);
                }

                @Override
                public void onError(int errorCode) throws RemoteException {
                    logger.warn(TAG, "扫码失败，错误码：" + errorCode);
                    callback.onError(errorCode);
                }

                @Override
                public void onTimeout() throws RemoteException {
                    logger.warn(TAG, "扫码超时");
                    callback.onTimeout();
                }
            });
        } catch (RemoteException e) {
            logger.warn(TAG, "扫码失败，" + e.toString());
            // A failure to start goes through the same onError path, using ERR_REMOTE_EXP, so the
            // caller has one route for errors.
            callback.onError(ErrorCode.ERR_REMOTE_EXP);
        }
    }

    @Override
    public void stopScan() {
        try {
            aidlScan.stopScan();
        } catch (RemoteException e) {
            logger.warn(TAG, "停止扫码失败，" + e.toString());
        }
    }
}
