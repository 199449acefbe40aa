/*
 * Callbacks for a print job: completion, or an error with a code and message.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

public interface PrintListener {

    void onFinish();

    void onError(int errorCode, String errorString);
}
