/*
 * Adapts a remote serial port binder to the serial port API, on one shared instance. openPort and
 * closePort wrap the remote open and close, send writes bytes, and receive(int) does one read
 * bounded by a timeout. receive(int, DataReceiver) repeats that single read on a background
 * AsyncTask and hands each non-null chunk to the receiver through onProgressUpdate, which
 * AsyncTask runs on the main thread. The onReceiving flag and receiveTask are shared between these
 * methods, so closePort or a new continuous receive can stop the old loop.
 */
package com.dralero.cpay.midsdk.dev.adapter.zjrc;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.define.AbsSerialPortDev;
import com.dralero.cpay.midsdk.dev.define.ISerialPortDev;
import com.dralero.cpay.midsdk.dev.define.serialport.DataReceiver;
import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;
import com.zjrc.smartpos.aidl.serialport.AidlSerialPort;

/**
 * <Pre>
 * 接口
 * {@link ISerialPortDev}
 *
 * 操作
 * {@link ISerialPortDev#open(EnumRate)} 打开串口设备
 * {@link ISerialPortDev#close()} 关闭串口设备
 * {@link ISerialPortDev#send(byte[])} 发送数据
 * {@link ISerialPortDev#receive(int)} 接收数据
 * {@link ISerialPortDev#receive(int, DataReceiver)} 持续接收数据
 * </Pre>
 */
class SerialPortDevImpl extends AbsSerialPortDev {

    private static SerialPortDevImpl instance;

    /**
     * Replaced on every getInstance call. All methods use it without a null check.
     */
    private AidlSerialPort serialPort;

    /**
     * Shared singleton. Each call replaces the serial port binder for every holder of the
     * instance.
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

    /**
     * Keeps the background read loop running. releaseOldReceiver clears it and cancels the task;
     * the loop exits on either, after its current receive(timeoutMs) returns.
     */
    private boolean onReceiving;

    private SerialPortDevImpl() {
    }

    @Override
    public boolean openPort(EnumRate rate) {
        if (rate == null) {
            logger.warn(TAG, "打开失败，波特率为空");
            return false;
        }

        logger.info(TAG, "打开串口设备==>" + rate.getValue());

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
        logger.info(TAG, "关闭串口设备");

        try {
            // Stops the background reader before the port is closed, so its loop is not left
            // polling a closed port.
            releaseOldReceiver();
            // releaseOldReceiver throws no RemoteException, so a false result here always comes
            // from the remote close.
            serialPort.close();
            return true;
        } catch (RemoteException e) {
            logger.warn(TAG, "关闭失败，" + e.toString());
            return false;
        }
    }

    @Override
    public void send(byte[] data) {
        logger.debug(TAG, "串口发送数据==>" + (data == null ? "null" : HexUtils.bytesToHexString(data)));

        try {
            // A failed send is only logged. The caller gets no result and cannot tell that the
            // data was not written.
            serialPort.sendData(data);
        } catch (RemoteException e) {
            logger.warn(TAG, "发送数据失败，" + e.toString());
        }
    }

    @Override
    public byte[] receive(int timeoutMs) {
        try {
            return serialPort.receiveData(timeoutMs);
        } catch (RemoteException e) {
            logger.warn(TAG, "接收数据失败，" + e.toString());
            // Null signals a remote failure. The continuous reader skips null and keeps polling.
            return null;
        }
    }

    @Override
    public void receive(final int timeoutMs, final DataReceiver receiver) {
        if (receiver == null) {
            logger.warn(TAG, "接收数据失败，数据接收器为空");
            return;
        }

        // Only one continuous receiver runs at a time. Starting a new one stops the previous task
        // first. The loop runs on the thread pool, so it holds up no other AsyncTask of the app.
        if (onReceiving) {
            releaseOldReceiver();
        }
        // Set before the task is created, so the loop's first check passes even if
        // releaseOldReceiver just cleared the flag.
        onReceiving = true;
        receiveTask = new AsyncTask<Void, byte[], Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                while (onReceiving && !isCancelled()) {
                    // This blocking read is bounded by timeoutMs, which also limits how long a
                    // stop request takes to take effect.
                    byte[] data = receive(timeoutMs);
                    if (data != null) {
                        logger.debug(TAG, HexUtils.bytesToHexString(data));
                        // publishProgress hands the chunk to onProgressUpdate on the main thread,
                        // so receiver.onReceived never runs on the worker thread.
                        publishProgress(data);
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(byte[]... values) {
                super.onProgressUpdate(values);
                // Each publishProgress call carries one chunk, so only values[0] is needed.
                if (values != null && values.length > 0) {
                    receiver.onReceived(values[0]);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void releaseOldReceiver() {
        onReceiving = false;
        // cancel(true) interrupts the worker thread and ends its loop, even once a new receiver has
        // set onReceiving again.
        if (receiveTask != null && !receiveTask.isCancelled()) {
            receiveTask.cancel(true);
        }
        // Cleared so that a later closePort or receive finds no task left to cancel.
        receiveTask = null;
    }
}
