/*
 * Callback set for PIN entry: progress with a length, timeout, an error code with text, the PIN
 * block on confirm, and cancel.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * desc   : pin输入监听器
 */

public interface PinListener {

    void onReadingPin(int length);

    void onTimeout();

    void onError(int errorCode, String errorStr);

    /**
     * @param tPinBlock pin block
     */
    void onConfirm(byte[] tPinBlock);

    void onCanceled();
}
