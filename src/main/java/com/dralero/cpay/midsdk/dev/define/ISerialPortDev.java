/*
 * Serial-port contract in two styles. open and close return nothing, while openPort and closePort
 * report a boolean. Data is read either through a DataReceiver with a millisecond timeout or
 * directly as a returned byte array.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.serialport.DataReceiver;
import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;

public interface ISerialPortDev extends BaseInterface {
    final String TAG = ISerialPortDev.class.getSimpleName();

    /**
     * Codes 0x201 to 0x203 lie outside the 0x100 range that the other device interfaces use.
     */
    int MSG_RECEIVED_DATA               = 0x00000201;
    int MSG_TIMEOUT                     = 0x00000202;
    int MSG_ERROR                       = 0x00000203;
    /**
     * 以指定波特率打开串口
     *
     * @param baudRate 波特率
     */
    void open(EnumRate baudRate);

    /**
     * 以指定波特率打开串口
     *
     * @param baudRate 波特率
     */
    boolean openPort(EnumRate baudRate);

    /**
     * 关闭串口
     */
    void close();

    /**
     * 关闭串口
     */
    boolean closePort();

    /**
     * 以全双工方式向串口发出指令数据
     */
    void send(byte[] command);

    /**
     * 开启接收数据监听
     *
     * @param timeout_ms 接收数据超时时间
     * @param receiver   结果回调
     */
    void receive(int timeout_ms, DataReceiver receiver);

    /**
     * 接收数据
     */
    byte[] receive(int timeout_ms);
}
