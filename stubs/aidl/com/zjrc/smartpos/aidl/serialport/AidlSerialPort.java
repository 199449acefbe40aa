// Stand-in for the ZJRC device service's client interface AidlSerialPort (AIDL shape); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.serialport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSerialPort extends IInterface {
    void open(int baudRate) throws RemoteException;

    void close() throws RemoteException;

    void sendData(byte[] data) throws RemoteException;

    byte[] receiveData(int timeoutMs) throws RemoteException;

    abstract class Stub extends Binder implements AidlSerialPort {
        private static final String DESCRIPTOR = "com.zjrc.smartpos.aidl.serialport.AidlSerialPort";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlSerialPort asInterface(IBinder obj) {
            return obj == null ? null : (AidlSerialPort) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
