/*
 * Serial port adapter over a remote AidlSerialPort, shared through getInstance, which rebinds the
 * port on every call. openPort opens the port at the chosen rate, and send and the blocking
 * receive each forward one call. The listener form of receive starts a background loop that keeps
 * reading with the given timeout and hands each non-null chunk to the DataReceiver. The
 * onReceiving flag and receiveTask tie that loop to releaseOldReceiver, which both closePort and a
 * new listener use to stop the previous loop.
 */
package com.dralero.cpay.midsdk.dev.adapter.lkl;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.define.AbsSerialPortDev;
import com.dralero.cpay.midsdk.dev.define.serialport.DataReceiver;
import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;
import com.lkl.cloudpos.aidl.serialport.AidlSerialPort;

class SerialPortDevImpl extends AbsSerialPortDev {

    private static SerialPortDevImpl instance;

    private AidlSerialPort serialPort;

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
     * True while a listener loop should keep reading. releaseOldReceiver clears it, and the loop
     * checks it before every read.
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
            // The loop is stopped before the port is closed, so it does not go on reading a closed
            // port. If close throws, the loop is still stopped and the result is false.
            releaseOldReceiver();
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
            serialPort.sendData(data);
        } catch (RemoteException e) {
            logger.warn(TAG, "发送数据失败，" + e.toString());
        }
    }

    @Override
    public byte[] receive(int timeoutMs) {
        try {
            // A RemoteException gives null, which the listener loop treats like no data: it simply
            // reads again.
            return serialPort.receiveData(timeoutMs);
        } catch (RemoteException e) {
            logger.warn(TAG, "接收数据失败，" + e.toString());
            return null;
        }
    }

    @Override
    public void receive(final int timeoutMs, final DataReceiver receiver) {
        if (receiver == null) {
            logger.warn(TAG, "接收数据失败，数据接收器为空");
            return;
        }

        // Only one listener loop runs at a time, because a second call stops the first before
        // starting its own.
        if (onReceiving) {
            releaseOldReceiver();
        }
        onReceiving = true;
        // The loop runs on the thread pool, so it holds up no other AsyncTask of the app.
        receiveTask = new AsyncTask<Void, byte[], Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                while (onReceiving && !isCancelled()) {
                    byte[] data = receive(timeoutMs);
                    if (data != null) {
                        logger.debug(TAG, HexUtils.bytesToHexString(data));
                        // publishProgress hands the chunk to onProgressUpdate, which AsyncTask
                        // runs on the main thread, so onReceived is always called there.
                        publishProgress(data);
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(byte[]... values) {
                super.onProgressUpdate(values);
                if (values != null && values.length > 0) {
                    receiver.onReceived(values[0]);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void releaseOldReceiver() {
        onReceiving = false;
        if (receiveTask != null && !receiveTask.isCancelled()) {
            receiveTask.cancel(true);
        }
        receiveTask = null;
    }
}
