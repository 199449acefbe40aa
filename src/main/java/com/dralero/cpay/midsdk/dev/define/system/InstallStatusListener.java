/*
 * Callback that reports an install's result string, or an error code and message.
 */
package com.dralero.cpay.midsdk.dev.define.system;

public interface InstallStatusListener {
    void onFinished(String result);
    void onError(int code,String message);
}
