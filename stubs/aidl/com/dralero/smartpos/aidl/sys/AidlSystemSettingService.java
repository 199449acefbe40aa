// Stand-in for the CPAY device service's client interface AidlSystemSettingService (AIDL shape); the real one ships with the terminal.
package com.dralero.smartpos.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSystemSettingService extends IInterface {
    boolean CheckCustomKey(String cmd, int delayTime) throws RemoteException;

    void installApkBack(String apkPath, IPackageInstallListener listener) throws RemoteException;

    void uninstallApkBack(String packageName, IPackageUnInstallListener listener) throws RemoteException;

    void powerReboot() throws RemoteException;

    boolean setSystemTime(int sec, int min, int hour, int day, int month, int year) throws RemoteException;

    void openHID() throws RemoteException;

    void closeHID() throws RemoteException;

    void openWifi() throws RemoteException;

    void closeWifi() throws RemoteException;

    boolean mount() throws RemoteException;

    boolean umount() throws RemoteException;

    String readSerialNum() throws RemoteException;

    String getPsamNo() throws RemoteException;

    String getLocalIpAddress() throws RemoteException;

    void registerTouchListener(TouchListener listener) throws RemoteException;

    void unregisterTouchListener(TouchListener listener) throws RemoteException;

    String readStorageLog(int readType, String marker) throws RemoteException;

    void setLed(byte color, int secIn, int secOut) throws RemoteException;

    /**
     * Unlike generated AIDL, this Stub has no onTransact, so calls from other processes never
     * reach these methods.
     */
    abstract class Stub extends Binder implements AidlSystemSettingService {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.sys.AidlSystemSettingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process yields null here, where generated AIDL code wraps it in a
         * Proxy.
         */
        public static AidlSystemSettingService asInterface(IBinder obj) {
            return obj == null ? null : (AidlSystemSettingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
