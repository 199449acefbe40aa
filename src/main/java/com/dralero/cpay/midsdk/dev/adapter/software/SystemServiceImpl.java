/*
 * Adapts the SDK's system-service interface to remote services that it obtains from a device
 * manager. A lazily created singleton holds handles for system settings, version information and a
 * cash box. Most methods forward one call to one of those handles and turn a RemoteException into
 * null, false or a listener error. getInstance must run before any other method, because it stores
 * the manager and binds the handles that the methods dereference. Install, uninstall and touch
 * requests report back later through binder stub callbacks, which are relayed to the caller's
 * listener or, for touches, to a handler held by the base class.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;
import com.dralero.cpay.midsdk.dev.define.AbsSystemService;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.system.EnumHardDriverType;
import com.dralero.cpay.midsdk.dev.define.system.GlobalTouchListener;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;
import com.dralero.cpay.midsdk.dev.define.system.SoundEffectManager;
import com.dralero.device.emulator.cashbox.AidlCashBox;
import com.dralero.device.emulator.pinpad.AidlPinPad;
import com.dralero.device.emulator.sys.AidlDeviceManager;
import com.dralero.device.emulator.sys.AidlSystemSettingService;
import com.dralero.device.emulator.sys.IPackageInstallListener;
import com.dralero.device.emulator.sys.IPackageUnInstallListener;
import com.dralero.device.emulator.sys.TouchListener;
import com.dralero.device.emulator.version.AidlVersionHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 系统服务层面的设备
 */
public class SystemServiceImpl extends AbsSystemService {

    //系统操作服务
    private AidlSystemSettingService systemService;

    /**
     * Stored so that the PIN pad lookups can fetch a fresh pinpad handle on each call; every
     * getInstance call replaces it.
     */
    private AidlDeviceManager deviceManager;

    /**
     * Source of all firmware and component version strings; getModel also derives the model name
     * from its system version.
     */
    private AidlVersionHelper versionService;

    /**
     * Cash box handle, used only by popCashBox.
     */
    private AidlCashBox cashBoxDev;

    /**
     * The one shared instance is created under the class lock with a double null check, but its
     * fields are reassigned outside that lock on every getInstance call.
     */
    private static SystemServiceImpl instance;

    /**
     * Returns the shared instance bound to the given manager, or null if any of the three remote
     * lookups throws.
     */
    public static SystemServiceImpl getInstance(AidlDeviceManager deviceManager) {
        if (instance == null) {
            synchronized (SystemServiceImpl.class) {
                if (instance == null) {
                    instance = new SystemServiceImpl();
                }
            }
        }

        instance.deviceManager = deviceManager;
        try {
            // Each call rebinds all three services from the given manager, so the latest caller's
            // manager wins. If getDevice throws, no instance is handed out (null, as from the other
            // device getters), so none is used with handles left from an earlier call.
            instance.systemService = AidlSystemSettingService.Stub.asInterface(deviceManager.getDevice(8203));
            instance.versionService = AidlVersionHelper.Stub.asInterface(deviceManager.getDevice(8222));
            instance.cashBoxDev = AidlCashBox.Stub.asInterface(deviceManager.getDevice(8204));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SystemServiceImpl() {
    }

    @Override
    public boolean executeCmd(String cmd) {
        // Not offered by this adapter: the base class hook logs the method name and false is
        // returned.
        logUnsupportInfo("executeCmd");
        return false;
    }

    @Override
    public void silentInstall(String filePath, final InstallStatusListener listener) {
        // Without a listener no result can be reported, so the request is dropped after a warning.
        if (listener == null) {
            logger.warn(TAG, "静默安装监听器不能为空");
            return;
        }
        if (systemService == null) {
            listener.onError(ErrorCode.ERR_REMOTE_EXP, "远程服务异常");
            return;
        }

        // The local file check runs before any remote call, so a missing APK reports
        // ERR_FILE_NOT_EXISTS at once.
        if (!new File(filePath).exists()) {
            listener.onError(ErrorCode.ERR_FILE_NOT_EXISTS, "文件不存在");
            return;
        }

        // The package name is taken from the APK path before installing, so the success callback
        // can report it after the remote side finishes.
        final String pkgName = Utils.getPackageName(DeviceFactory.getContext(), filePath);

        try {
            // The outcome arrives later through one of the two stub methods below, which the
            // remote service invokes, so this method itself returns no result.
            systemService.installApkBack(filePath, new IPackageInstallListener.Stub() {
                @Override
                public void onInstallFinished() throws RemoteException {
                    BaseInterface.logger.info(TAG, "静默安装成功，" + pkgName);
                    if (listener != null) {
                        listener.onFinished(pkgName);
                    }
                }

                @Override
                public void onInstallError(int errorCode) throws RemoteException {
                    BaseInterface.logger.warn(TAG, "静默安装失败，" + pkgName + "，错误码：" + errorCode);
                    if (listener != null) {
                        listener.onError(ErrorCode.ERR_UNKNOWN, "未知错误");
                    }
                }
            });

        } catch (RemoteException e) {
            listener.onError(ErrorCode.ERR_REMOTE_EXP, "远程服务异常");
        }
    }

    @Override
    public void silentUninstall(String packageName, final InstallStatusListener listener) {
        if (listener == null) {
            logger.warn(TAG, "静默卸载监听器不能为空");
            return;
        }

        // An app counts as installed when its installed version name is non-null; a missing
        // package fails with ERR_APP_NOT_INSTALLED without any remote call.
        boolean isInstall = Utils.getInstalledVersionName(DeviceFactory.getContext(), packageName) != null;
        if (!isInstall) {
            listener.onError(ErrorCode.ERR_APP_NOT_INSTALLED, "应用未安装");
            return;
        }

        final String pkgName = packageName;
        try {
            systemService.uninstallApkBack(packageName, new IPackageUnInstallListener.Stub() {
                @Override
                public void onRemoveFinished() throws RemoteException {
                    listener.onFinished(pkgName);
                }

                @Override
                public void onRemoveError(int errorCode) throws RemoteException {
                    BaseInterface.logger.warn(TAG, "静默卸载失败，" + pkgName + "，错误码：" + errorCode);
                    listener.onError(ErrorCode.ERR_UNKNOWN, "未知错误");
                }
            });

        } catch (RemoteException e) {
            listener.onError(ErrorCode.ERR_REMOTE_EXP, "远程服务异常");
        }
    }

    @Override
    public void reboot() {
        try {
            systemService.powerReboot();
        } catch (RemoteException e) {
            logger.warn(TAG, "重启失败，" + e.toString());
        }
    }

    @Override
    public boolean updateSysTime(String strDateTime) {
        // Only a minimum length of 14 is enforced; parse reads from the start and leaves trailing
        // characters unread. Because SimpleDateFormat is lenient by default, out-of-range fields
        // such as a month of 13 roll over instead of failing.
        if (strDateTime == null || strDateTime.length() < 14) {
            logger.warn(TAG, "日期格式不合法");
            return false;
        }
        //时间格式是yyyyMMddHHmmss，长度14
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        Calendar calendar = null;
        try {
            date = dateFormat.parse(strDateTime);
            // The calendar uses the default time zone, the same one the formatter parsed with, so
            // the fields sent back match the digits of the input.
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            logger.warn(TAG, "日期格式不合法，" + e.toString());
            return false;
        }

        try {
            // Calendar.MONTH is zero-based, so 1 is added. Fields go in the order seconds, minutes,
            // hours, day, month, year.
            return systemService.setSystemTime(calendar.get(Calendar.SECOND),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.DATE),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR));
        } catch (RemoteException e) {
            e.printStackTrace();
            logger.warn(TAG, "日期更新失败，" + e.toString());
            return false;
        }
    }

    @Override
    public void openHID() {
        try {
            systemService.openHID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeHID() {
        try {
            systemService.closeHID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHardDriver(EnumHardDriverType driverType) {
        logUnsupportInfo("updateHardDriver");
    }

    @Override
    public boolean openWifi() {
        try {
            systemService.openWifi();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean closeWifi() {
        try {
            systemService.closeWifi();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean mountUSB() {
        try {
            return systemService.mount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean unmountUSB() {
        try {
            return systemService.umount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getTerminalSn() {
        try {
            return systemService.readSerialNum();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public String getPinPadSN() {
        try {
            AidlPinPad aidlPinPad = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
            return aidlPinPad.getPinPadSn(40);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPinPadSN(int index) {
        try {
            AidlPinPad aidlPinPad = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
            return aidlPinPad.getPinPadSn(index);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getSpecialPinPadSn(int flag, int position) {
        try {
            AidlPinPad aidlPinPad = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
            return aidlPinPad.getPinPadSnFromProject(flag, position);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPsamCardNo() {
        try {
            return systemService.getPsamNo();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getIpAddr() {
        try {
            return systemService.getLocalIpAddress();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getMacAddr() {
        WifiManager wifiManager = (WifiManager) DeviceFactory.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        if (macAddress != null) {
            macAddress = macAddress.toUpperCase();
        }
        return macAddress;
    }

    @Override
    public void beep(Context context, final int type) {
        switch (type) {
            case 0://播放成功音
                SoundEffectManager.getInstance(context).playSuccess();
                break;
            case 1://播放失败音
                SoundEffectManager.getInstance(context).playFailure();
                break;
            case 2://播放错误音
                SoundEffectManager.getInstance(context).playError();
                break;
            default:
                break;
        }
    }

    /**
     * The binder stub currently registered with the remote service. removeGlobalTouchListener
     * unregisters this stub whatever listener it is given.
     */
    private TouchListener innerTouchListener;

    @Override
    public void addGlobalTouchListener(GlobalTouchListener listener) {
        if (listener == null) {
            logger.warn(TAG, "注册屏幕监听失败，监听器为空");
            return;
        }
        final GlobalTouchListener _listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unregisters the previous stub first, so each call leaves at most one stub from
                // this path registered; on the first call the stub passed is still null.
                removeGlobalTouchListener(touchListener);
                touchListener = _listener;
                innerTouchListener = new TouchListener.Stub() {
                    @Override
                    public void onTouch(int event) throws RemoteException {
                        // Each event code is posted to the base class's touchHandler through
                        // MessageSender instead of calling the listener directly from this
                        // callback.
                        MessageSender.sendMessage(touchHandler, event);
                    }

                    @Override
                    public void onError() throws RemoteException {
                        logger.warn(TAG, "屏幕触摸监听发生错误");
                    }
                };
                try {
                    systemService.registerTouchListener(innerTouchListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void removeGlobalTouchListener(GlobalTouchListener listener) {
        try {
            systemService.unregisterTouchListener(innerTouchListener);
            touchListener = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String readStorageLog(int start, String lib, int length) {
        try {
            // length is not sent to the remote side; it only truncates the result. For example,
            // with length 10 a 25-character log returns its first 10 characters. A negative length
            // makes substring throw.
            String result = systemService.readStorageLog(start, lib);
            if (result != null && result.length() > length) {
                return result.substring(0, length);
            }
            return result;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readSysVer() {
        try {
            return versionService.readSysVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readMidVer() {
        try {
            return versionService.readMidVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readM3Ver() {
        try {
            return versionService.readM3Ver();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readK21Ver() {
        try {
            return versionService.readK21Ver();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readEmvVer() {
        try {
            return versionService.readEmvVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readBaseSdkVer() {
        try {
            return versionService.readBasePlatformVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readSDKVer() {
        return Utils.getInstalledVersionName(DeviceFactory.getContext(), "com.dralero.device.emulator");
    }


    @Override
    public String getModel() {
        String version = readSysVer();
        if (version == null) {
            return "unKnown";
        }
        // The first matching substring decides the model, so "V8_V4" is tested before "V8".
        // Matching is case-sensitive.
        if (version.contains("V8_V4")) {
            return "V8_V4";
        } else if (version.contains("V8")) {
            return "V8";
        } else if (version.contains("K9")) {
            return "K9";
        } else if (version.contains("960e5")) {
            return "960E5.X";
        } else if (version.contains("960e6")) {
            return "960E6.X";
        } else if (version.contains("960e7")) {
            return "960F";
        }
        return "unKnown";
    }

    @Override
    public boolean popCashBox() {
        try {
            return cashBoxDev.popCashBox();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }


}
