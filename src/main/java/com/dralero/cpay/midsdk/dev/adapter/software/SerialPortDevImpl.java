/*
 * Adapts a serial port reached through the AidlSerialPort IPC interface to the AbsSerialPortDev
 * contract. One shared instance is rebound to the latest handle on each getInstance call. Open and
 * close report success as a boolean, and the blocking receive returns null when the remote call
 * fails. The callback form of receive runs that blocking read on a new thread.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsSerialPortDev;
import com.dralero.cpay.midsdk.dev.define.serialport.DataReceiver;
import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;
import com.dralero.device.emulator.serialport.AidlSerialPort;

/**
 * 模拟器串口设备实现类
 *
 */
public class SerialPortDevImpl extends AbsSerialPortDev {

    private static SerialPortDevImpl instance;

    private AidlSerialPort serialPort;

    /**
     * Lazily creates the shared instance under the class lock, then always replaces its handle
     * with the argument, so every holder of the instance uses the most recently supplied port.
     */
    public static SerialPortDevImpl getInstance(AidlSerialPort serialPortDev) {
        if (instance == null) {
            synchronized (SerialPortDevImpl.class) {
                if (instance == null) {
                    instance = new SerialPortDevImpl();
                }
            }
        }
        instance.serialPort = serialPortDev;
        return instance;
    }

    private SerialPortDevImpl() {

    }

    /**
     * A null rate is rejected before any remote call is made. Otherwise the rate's numeric value
     * is passed to the remote open, and a RemoteException turns into false.
     */
    @Override
    public boolean openPort(EnumRate rate) {
        if (rate == null) {
            logger.warn(TAG,"打开失败，波特率为空");
            return false;
        }
        try {
            serialPort.open(rate.getValue());
            return true;
        } catch (RemoteException e) {
            logger.warn(TAG, "打开失败，" + e.toString());
            return false;
        }
    }

    @Override
    public boolean closePort() {
        try {
            serialPort.close();
            return true;
        } catch (RemoteException e) {
            logger.warn(TAG, "关闭失败，" + e.toString());
            return false;
        }
    }

    @Override
    public byte[] receive(int timeout) {
        try {
            return serialPort.receiveData(timeout);
        } catch (RemoteException e) {
            logger.warn(TAG, "接收数据失败，" + e.toString());
            return null;
        }
    }

    @Override
    public void send(byte[] data) {
        try {
            serialPort.sendData(data);
        } catch (RemoteException e) {
            logger.warn(TAG, "发送数据失败，" + e.toString());
        }
    }

    /**
     * Starts a new thread on each call, and that thread performs the blocking receive. The
     * receiver is invoked on that background thread, and it is not invoked at all when the read
     * returns null, so a failed read produces no callback.
     */
    @Override
    public void receive(final int timeout, final DataReceiver receiver) {
        if (receiver == null) {
            logger.warn(TAG,"接收数据失败，数据接收器为空");
            return;
        }
        Thread recvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = receive(timeout);
                if (data != null) {
                    receiver.onReceived(data);
                }
            }
        });
        recvThread.start();
    }
}
