/*
 * Binds the app to one of several device-service packages through Android service binding, then
 * hands out device interfaces from the bound service. init unbinds any earlier binding, stores the
 * application context and the chosen SDK type in static fields, logs which service packages are
 * installed, registers a package-change receiver and then sends the bind request. The connection
 * callback stores the binder as the AIDL interface for the current SDK type, marks the factory
 * bound and fires the pending init callback once. On disconnect it clears every interface and
 * rebinds. getDevice and its typed wrappers wrap the stored interface in the per-SDK manager and
 * return the requested device. Before the connection callback has run, the interface passed to
 * that manager is still null.
 */
package com.dralero.cpay.midsdk.dev;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dralero.cpay.midsdk.dev.adapter.BaseSDKDevManager;
import com.dralero.cpay.midsdk.dev.adapter.cpay.CpaySDKDevManager;
import com.dralero.cpay.midsdk.dev.adapter.lkl.LklSDKDevManager;
import com.dralero.cpay.midsdk.dev.adapter.software.SoftwareSDKDevManager;
import com.dralero.cpay.midsdk.dev.adapter.zjrc.ZjrcSDKDevManager;
import com.dralero.cpay.midsdk.dev.common.utils.PrivateLogger;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.IIcCardDev;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.IRfCardDev;
import com.dralero.cpay.midsdk.dev.define.IScanner;
import com.dralero.cpay.midsdk.dev.define.ISerialPortDev;
import com.dralero.cpay.midsdk.dev.define.ISystemService;
import com.dralero.cpay.midsdk.dev.define.system.SoundEffectManager;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;
import com.dralero.smartpos.util.CompactUtil;
import com.lkl.cloudpos.aidl.AidlDeviceService;

/**
 * {@link DeviceFactory} 作为设备服务的工厂类，实现设备SDK管控、调度等功能
 */
public final class DeviceFactory {

    // 日志
    private static final PrivateLogger logger = PrivateLogger.getDefaultInstance();
    private static final String TAG = DeviceFactory.class.getSimpleName();

    // 单例
    private static volatile DeviceFactory instance;

    // 当前SDK类型
    private static EnumSDKType sdkType = EnumSDKType.CPAY_SDK;

    // 上下文
    private static Context context;

    // 服务绑定回调
    private InitCallback initCallback;

    // 服务绑定标记
    private boolean isBound;

    // LKL服务接口
    private AidlDeviceService lklDev;

    // CPAY服务接口
    private AidlDeviceManager cpayDev;

    // ZJRC服务接口
    private com.zjrc.smartpos.aidl.sys.AidlDeviceManager zjrcDev;

    // 模拟终端服务接口
    private com.dralero.device.emulator.sys.AidlDeviceManager softwareDev;

    // 服务连接
    private ServiceConnection connection = new ServiceConnection() {
        // Called by the system after a bind request from bindService connects, including the
        // rebinds from onServiceDisconnected and from the package receiver.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback part of the log shows whether an init callback was still waiting for
            // this connection.
            logger.info(TAG, "Service is connected" +
                    ">>>Component name:" + (name == null ? "null" : name.getClassName()) +
                    ">>>callback：" + (initCallback == null ? "false" : "true"));

            // isAvailable reports this flag, so it turns true only once the connection exists, not
            // when the bind request is accepted.
            isBound = true;

            // The binder is converted with the static sdkType as it stands at connection time.
            // Only the field for that type is filled, and the other interface fields are not
            // touched here.
            switch (sdkType) {
                case LKL_SDK:
                    lklDev = AidlDeviceService.Stub.asInterface(service);
                    break;
                case CPAY_SDK:
                    cpayDev = AidlDeviceManager.Stub.asInterface(service);
                    break;
                case ZJRC_SDK:
                    zjrcDev = com.zjrc.smartpos.aidl.sys.AidlDeviceManager.Stub.asInterface(service);
                    break;
                case SOFTWARE_SDK:
                    softwareDev = com.dralero.device.emulator.sys.AidlDeviceManager.Stub.asInterface(service);
                    break;
            }

            // The callback is cleared after firing, so later reconnects do not report again. init
            // is the only place that sets it.
            if (initCallback != null) {
                initCallback.onResult(true);
                initCallback = null;
            }
        }

        // Runs when the bound service goes away. Every interface field and the pending callback
        // are cleared, so getDevice hands null interfaces to the managers until the next
        // connection.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.warn(TAG, "Service is disconnected," + (name == null ? "null" : name.getClassName()));

            isBound = false;
            cpayDev = null;
            lklDev = null;
            zjrcDev = null;
            softwareDev = null;
            initCallback = null;

            logger.warn(TAG, "正在尝试重新连接服务...");
            // The rebind uses the current static context and sdkType. Its result is ignored, and
            // with the callback already cleared, a refused bind is only logged.
            bindService();
        }
    };

    /**
     * 私有构造器
     */
    private DeviceFactory() {
    }

    /**
     * 获取实例
     *
     * @return {@link DeviceFactory}
     */
    public static DeviceFactory getInstance() {
        // The first check runs without the lock, and volatile on instance makes that unlocked read
        // see a fully built object. The second check stops two threads that both saw null from
        // each creating an instance.
        if (instance == null) {
            synchronized (DeviceFactory.class) {
                if (instance == null) {
                    instance = new DeviceFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context Context
     * @return boolean 是否可连接到SDK服务，请以此作为是否可继续使用设备服务的判断依据
     */
    public boolean init(Context context, EnumSDKType sdkType) {
        // Same as the three-argument init with no callback, so the caller learns only whether the
        // bind request was accepted.
        return init(context, sdkType, null);
    }

    /**
     * 初始化
     *
     * @param context  Context
     * @param callback 服务绑定回调，将在ServiceConnection#onServiceConnected()中回调
     * @return boolean 是否可连接到SDK，请以此作为是否可继续使用设备服务的判断依据
     */
    public boolean init(Context context, EnumSDKType sdkType, InitCallback callback) {
        if (context == null || sdkType == null) {
            throw new IllegalArgumentException("Context或SDKType不能为空");
        }

        // 如果服务已经绑定则先解绑
        unbindService();

        // CompactUtil is set up with the application context only when the CPAY service is chosen.
        if( EnumSDKType.CPAY_SDK == sdkType){
            CompactUtil.instance(context.getApplicationContext());
        }

        // The timed span covers the component check, the sound manager and receiver registration,
        // but not bindService.
        long begin = System.currentTimeMillis();
        // Stored after unbindService, because unbindService clears initCallback and would
        // otherwise drop the new callback.
        this.initCallback = callback;
        // The application context is stored rather than the caller's, so the static field does not
        // keep the caller's own context alive. Every later bind, unbind and receiver call uses
        // this field.
        DeviceFactory.context = context.getApplicationContext();
        // Set before the receiver and bindService, which both read the static type.
        DeviceFactory.sdkType = sdkType;

        // The component check only logs, so a failure inside it is printed and init carries on.
        try {
            doComponentCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SoundEffectManager.getInstance(DeviceFactory.context);

        // 注册包监听器
        registerBroadcastReceiver();

        long end = System.currentTimeMillis();
        logger.debug(TAG, "Initialization costs " + (end - begin) + "ms");

        // The value is whether Android accepted the bind request. The connection itself arrives
        // later in onServiceConnected, together with the callback's true.
        return bindService();
    }

    /**
     * 检测SDK服务组件
     */
    private void doComponentCheck() {
        // For each SDK type, logs the installed version name of its service package, or that it is
        // missing when the lookup returns null.
        for (EnumSDKType type : EnumSDKType.values()) {
            String pkg = type.getPackageName();
            String version = Utils.getInstalledVersionName(context, pkg);
            if (version == null) {
                logger.debug(TAG, type.name() + " 未安装！");
            } else {
                logger.debug(TAG, type.name() + " 版本：" + version);
            }
        }
    }

    /**
     * 绑定服务
     *
     * @return 是否可连接到SDK
     */
    private boolean bindService() {
        // context is set only by init, so a bind attempted before any init returns false without
        // touching the callback.
        if (context == null) {
            logger.warn(TAG, "Context为空，无法绑定远程服务！");
            return false;
        }

        // setPackage makes the intent explicit, which Android requires when binding to a service
        // in another app. Both the action and the package come from the current SDK type.
        Intent intent = new Intent(sdkType.getServiceAction());
        intent.setPackage(sdkType.getPackageName());
        // BIND_AUTO_CREATE starts the service if it is not already running.
        boolean isSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // A refused bind answers any pending init callback with false and clears it. The callback
        // is therefore answered at most once, either here or in onServiceConnected.
        if (!isSuccess) {
            logger.warn(TAG, "Bind service failed >>> " + sdkType.getPackageName());
            if (initCallback != null) {
                initCallback.onResult(false);
                initCallback = null;
            }
        }
        return isSuccess;
    }

    /**
     * 解绑服务
     */
    private void unbindService() {
        // On the very first init, context is still null, so there is nothing to unbind.
        if (context == null) {
            logger.warn(TAG, "Unbind service failed, May first init, " +
                    "the context is null.>>> " + sdkType.getPackageName());
            return;
        }

        // Context.unbindService throws IllegalArgumentException when this connection is not
        // registered. The catch logs that, and the field resets below are skipped in that case.
        try {
            logger.info(TAG, "Unbind service >>> " + sdkType.getPackageName());
            context.unbindService(connection);

            isBound = false;
            cpayDev = null;
            lklDev = null;
            zjrcDev = null;
            softwareDev = null;
            initCallback = null;

        } catch (Exception e) {
            logger.warn(TAG, "解绑服务时发生异常，" + e.toString());
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcastReceiver() {
        // One receiver serves every init until release, which unregisters it.
        if (receiver != null) {
            return;
        }
        // Listens for package installs and updates. The "package" data scheme is needed because
        // these broadcasts carry package data, and a filter without a scheme does not match them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        receiver = new PackageChangeReceiver();
        // Registered on the application context and kept until release unregisters it.
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * 根据硬件类型获取硬件操作管理接口
     *
     * @param type 硬件类型
     */
    public Object getDevice(EnumDeviceType type) {
        // Picks the manager for the current static sdkType and passes it that type's interface
        // field. That field is null until the connection callback fills it.
        BaseSDKDevManager mgr = null;
        switch (sdkType) {
            case LKL_SDK:
                mgr = LklSDKDevManager.getInstance(lklDev);
                break;
            case CPAY_SDK:
                mgr = CpaySDKDevManager.getInstance(cpayDev);
                break;
            case SOFTWARE_SDK:
                mgr = SoftwareSDKDevManager.getInstance(softwareDev);
                break;
            case ZJRC_SDK:
                mgr = ZjrcSDKDevManager.getInstance(zjrcDev);
                break;
        }

        // Each device type has a case here. The result is whatever the manager's getter returns,
        // typed as Object for the caller to cast.
        if (mgr != null) {
            switch (type) {
                case CARD_READER_DEV:
                    return mgr.getCardReaderDev();
                case IC_CARD_DEV:
                    return mgr.getIcCardDev();
                case RF_CARD_DEV:
                    return mgr.getRfCardDev();
                case PINPAD_DEV:
                    return mgr.getPinPadDev();
                case PBOC_SERVICE:
                    return mgr.getPbocService();
                case SYSTEM_SERVICE:
                    return mgr.getSystemService();
                case SERIAL_PORT_DEV:
                    return mgr.getSerialPortDev();
                case PRINTER_DEV:
                    return mgr.getPrinterDev();
                case OLED_DEV:
                    return mgr.getOledDev();
                case PSAM_DEV:
                    return mgr.getPsamCardDev();
                case BAR_CODE_SCANNER_DEV:
                    return mgr.getBarCodeScanner();
                case CUSTOME_SERVICE:
                    return mgr.getCustomService();
                case SCANNER:
                    return mgr.getScanner();
            }
        }

        // Reached only when no manager was obtained, since every device type returns above.
        return null;
    }

    /**
     * 获取刷卡设备接口
     *
     * @return ICardReaderDev
     */
    public ICardReaderDev getCardReaderDev() throws Exception {
        // Typed wrappers turn a null device into a NullPointerException. Otherwise they cast, and
        // the cast throws ClassCastException if the manager returned a different type.
        Object obj = getDevice(EnumDeviceType.CARD_READER_DEV);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (ICardReaderDev) obj;
    }

    /**
     * 获取密码键盘设备接口
     *
     * @return IPinPadDev
     */
    public IPinPadDev getPinPadDev() throws Exception {
        Object obj = getDevice(EnumDeviceType.PINPAD_DEV);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (IPinPadDev) obj;
    }

    /**
     * 获取PBOC服务设备接口
     *
     * @return IPbocService
     */
    public IPbocService getPbocService() throws Exception {
        Object obj = getDevice(EnumDeviceType.PBOC_SERVICE);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (IPbocService) obj;
    }

    /**
     * 获取打印机设备接口
     *
     * @return IPrinterDev
     */
    public IPrinterDev getPrinterDev() throws Exception {
        Object obj = getDevice(EnumDeviceType.PRINTER_DEV);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (IPrinterDev) obj;
    }

    /**
     * 获取系统信息设备接口
     *
     * @return ISystemService
     */
    public ISystemService getSystemDev() throws Exception {
        // Maps to SYSTEM_SERVICE, even though the method is named getSystemDev.
        Object obj = getDevice(EnumDeviceType.SYSTEM_SERVICE);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (ISystemService) obj;
    }

    /**
     * 获取IC卡操作接口
     *
     * @return IIcCardDev
     */
    public IIcCardDev getIcCardDev() throws Exception {
        Object obj = getDevice(EnumDeviceType.IC_CARD_DEV);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (IIcCardDev) obj;
    }

    /**
     * 获取RF卡操作接口
     *
     * @return IRfCardDev
     */
    public IRfCardDev getRfCardDev() throws Exception {
        Object obj = getDevice(EnumDeviceType.RF_CARD_DEV);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (IRfCardDev) obj;
    }

    /**
     * 获取串口操作接口
     *
     * @return ISerialPortDev
     */
    public ISerialPortDev getSerialPort() throws Exception {
        Object obj = getDevice(EnumDeviceType.SERIAL_PORT_DEV);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (ISerialPortDev) obj;
    }

    /**
     * 获取扫描设备操作接口
     *
     * @return IScanner
     */
    public IScanner getScanner() throws Exception {
        // OLED, PSAM, bar-code scanner and custom service have no typed wrapper and are reached
        // only through getDevice.
        Object obj = getDevice(EnumDeviceType.SCANNER);

        if (obj == null) {
            throw new NullPointerException();
        }

        return (IScanner) obj;
    }

    /**
     * 获取设备服务连接状态
     *
     * @return 是否已连接
     */
    public boolean isAvailable() {
        // True from onServiceConnected until a disconnect or a successful unbind.
        return isBound;
    }

    /**
     * 获取当前设备服务的SDK类型
     *
     * @return EnumSDKType
     */
    public static EnumSDKType getSdkType() {
        // Static so that the package receiver can read the current type. It holds CPAY_SDK until
        // init sets another.
        return sdkType;
    }

    /**
     * 获取上下文
     *
     * @return Context
     */
    public static Context getContext() {
        // Null until the first init. After that it is the application context, which release does
        // not clear.
        return context;
    }

    /**
     * 切换SDK类型
     *
     * @param type 即将切换到的SDK类型
     */
    private boolean switchSdkType(EnumSDKType type) {
        // Asking for the current type returns false and leaves the binding as it is.
        if (sdkType.equals(type)) {
            logger.warn(TAG, "当前SDK类型已为" + sdkType.name() + "，无需切换！");
            return false;
        }
        // The type is changed before unbinding, so the bind that follows targets the new type's
        // action and package.
        sdkType = type;
        if (isBound) {
            unbindService();
        }
        // Runs whether or not a binding existed, and its result is not returned.
        bindService();
        return true;
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // Without a prior init there is nothing to release. Setting the receiver to null lets a
        // later init register a new one.
        if (context != null) {
            logger.info(TAG, "正在释放设备资源...");
            unbindService();
            try {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            } catch (Exception e) {
                logger.warn(TAG, "释放资源时发生异常，" + e.toString());
            }
        }
    }

    /**
     * Rebinds when the current SDK's service package is installed or replaced, so an app started
     * before that service existed connects once it appears.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a "package:" URI the scheme-specific part is the package name. The empty
            // fallback never equals a package name from EnumSDKType.
            String packageName = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
            EnumSDKType curType = DeviceFactory.getSdkType();
            String curPkgName = curType.getPackageName();
            // Changes to any other package are ignored. This bind follows the usual callback
            // rules, so an init callback not yet answered may be answered by it.
            if (curPkgName.equals(packageName)) {
                logger.info(TAG, "SDK服务安装完成，正在绑定服务...");
                bindService();
            }
        }
    }

    /**
     * Null until registerBroadcastReceiver runs, and null again after release.
     */
    private PackageChangeReceiver receiver;

    /**
     * Answered at most once per init that passes one: false from bindService on a refused bind, or
     * true from the first onServiceConnected.
     */
    public interface InitCallback {
        /**
         * 服务绑定结果回调
         *
         * @param isSuccess 是否绑定成功
         */
        void onResult(boolean isSuccess);
    }

}
