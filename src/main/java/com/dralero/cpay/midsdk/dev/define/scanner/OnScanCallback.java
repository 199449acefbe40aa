package com.dralero.cpay.midsdk.dev.define.scanner;

/**
 * Reports a scan outcome as decoded content, an error code, or a timeout.
 */
public interface OnScanCallback {
    /**
     * 返回识别的内容
     * @param content
     */
    public void onSuccess(String content);

    /**
     * 识别失败
     * @param errorCode
     */
    public void onError(int errorCode);

    /**
     * 超时
     */
    public void onTimeout();
}
