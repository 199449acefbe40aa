/*
 * Abstract base that supplies the shared part of ISystemService, so device-specific subclasses
 * implement only the rest. Two Handlers on the main looper of the DeviceFactory context turn
 * Message codes into calls on listener fields that subclasses set. Install results are delivered
 * once, and then the listener is dropped. Device facts come from Build, TelephonyManager and the
 * installed SDK package. Features this base cannot serve throw UnsupportInterfaceException until a
 * subclass overrides them.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dralero.cpay.midsdk.MidLayerVersion;
import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.dralero.cpay.midsdk.dev.common.exception.UnsupportInterfaceException;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;
import com.dralero.cpay.midsdk.dev.define.system.EnumLedColor;
import com.dralero.cpay.midsdk.dev.define.system.GlobalTouchListener;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;

/**
 * <pre>
 *     desc   : Cpay平台SDK层级的系统服务，实现ISystemService接口的公共部分内容
 * </pre>
 */
public abstract class AbsSystemService implements ISystemService {

    private static final Uri APN_URI = Uri.parse("content://telephony/carriers");

    /**
     * Built in a field initializer, so DeviceFactory.getContext() must already return a context
     * when a subclass is constructed; callbacks then run on the main thread.
     */
    protected Handler installStatusHandler = new Handler(DeviceFactory.getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the two install codes are handled; any other what value is ignored.
            int status = msg.what;
            switch (status) {
                case MSG_INSTALL_FINIFSHED:
                    if (null != installListener) {
                        String packageName = msg.getData().getString(MessageSender.KEY_PACKAGE_NAME);
                        installListener.onFinished(packageName);
                        // Clearing the listener makes it one-shot, so a later finished or failed
                        // message is dropped until a new listener is set.
                        installListener = null;
                    }
                    break;

                case MSG_INSTALL_FAILED:
                    if (null != installListener) {
                        // Bundle.getInt yields 0 when the sender put no error code.
                        int errorCode = msg.getData().getInt(MessageSender.KEY_ERROR_CODE);
                        String errorInfo = msg.getData().getString(MessageSender.KEY_ERROR_INFO);
                        installListener.onError(errorCode, errorInfo);
                        installListener = null;
                    }
                    break;
            }
        }
    };
    /**
     * Set by the subclass before install or uninstall messages are sent, and read only on the main
     * thread by installStatusHandler.
     */
    protected InstallStatusListener installListener;


    /**
     * Forwards msg.what unchanged as the touch value to the current listener, and does nothing
     * while no listener is set.
     */
    protected Handler touchHandler = new Handler(DeviceFactory.getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (touchListener != null) {
                touchListener.onTouch(msg.what);
            }
        }
    };
    protected GlobalTouchListener touchListener;


    @Override
    public String getManufactureName() {
        EnumSDKType sdkType = DeviceFactory.getSdkType();
        // Only the CPAY_SDK type has a fixed manufacturer string; every other SDK type throws.
        if (sdkType == EnumSDKType.CPAY_SDK) {
            return "Dralero";
        } else {
            throw new UnsupportInterfaceException("ISystemService", "getManufactureName");
        }
    }

    @Override
    public String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getAndroidRomVersion() {
        return Build.DISPLAY;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getSDKVersion() {
        EnumSDKType sdkType = DeviceFactory.getSdkType();
        // The SDK's package name is used to look up the version name of that installed app.
        String pkgName = sdkType.getPackageName();
        return Utils.getInstalledVersionName(DeviceFactory.getContext(), pkgName);

    }

    @Override
    public String getCpayMidLayerVersion() {
        return MidLayerVersion.getVersionName();
    }

    @Override
    public String getIMSI() {
        // TelephonyManager needs the phone-state permission, and it returns null when the
        // identifier is unavailable.
        TelephonyManager ts = (TelephonyManager) DeviceFactory.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        //获取IMSI号
        String imsi = ts.getSubscriberId();
        return imsi;
    }

    @Override
    public String getIMEI() {
        TelephonyManager ts = (TelephonyManager) DeviceFactory.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        //获取IMEI号
        String imei = ts.getDeviceId();

        return imei;
    }

    @Override
    public boolean popCashBox() {
        throw new UnsupportInterfaceException("ISystemService", "popCashBox");
    }

    @Override
    public String getVendorCode() {
        throw new UnsupportInterfaceException("ISystemService", "getVendorCode");
    }

    @Override
    public void setLed(EnumLedColor color, int time, int interval) {
        throw new UnsupportInterfaceException("ISystemService", "setLed(EnumLedColor color, int time, int interval)");
    }

    /**
     * Always throws rather than logging, so callers stop at the unsupported method named.
     */
    protected void logUnsupportInfo(String methodName) {
        throw new UnsupportInterfaceException("ISystemService", methodName);
    }

    @Override
    public void updateDriver(String filePath) {
        throw new UnsupportInterfaceException("ISystemService", "updateDriver(String filePath)");
    }
}
