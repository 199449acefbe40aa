/*
 * Callback that hands over bytes received from a serial port.
 */
package com.dralero.cpay.midsdk.dev.define.serialport;

public interface DataReceiver {
    /**
     * 返回接收的字节数据
     *
     * @param datas
     */
    void onReceived(byte[] datas);
}
