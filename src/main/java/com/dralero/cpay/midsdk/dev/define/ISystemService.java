package com.dralero.cpay.midsdk.dev.define;

import android.content.Context;

import com.dralero.cpay.midsdk.dev.define.system.EnumHardDriverType;
import com.dralero.cpay.midsdk.dev.define.system.EnumLedColor;
import com.dralero.cpay.midsdk.dev.define.system.GlobalTouchListener;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;

/**
 * <pre>
 *     desc   : 系统服务接口
 * </pre>
 */
public interface ISystemService  extends BaseInterface{
	/**
	 * Hides BaseInterface.TAG. In AbsSystemService, popCashBox, getVendorCode, setLed and
	 * updateDriver throw UnsupportInterfaceException unless a subclass overrides them.
	 * getManufactureName also throws for any SDK type except CPAY_SDK. getIMSI and getIMEI can
	 * return null where Android has no value.
	 */
	final String TAG = ISystemService.class.getSimpleName();

	/**
	 * Handled by AbsSystemService.installStatusHandler, which reads the package name under
	 * KEY_PACKAGE_NAME and then clears the listener. The value equals IPinPadDev.MSG_READING_PIN,
	 * so send it only to that handler.
	 */
	int MSG_INSTALL_FINIFSHED          = 0x00000101;

	/**
	 * On failure the handler reads KEY_ERROR_CODE, which is 0 if absent, and KEY_ERROR_INFO. The
	 * listener is cleared afterwards, so each install reports once. The value equals
	 * IPinPadDev.MSG_CANCEL.
	 */
	int MSG_INSTALL_FAILED             = 0x00000102;

	/**
	 * 执行ADB命令
	 * @param cmd cmd指令
	 * @return 执行结果
	 */
	boolean executeCmd(String cmd);

    /**
     * 静默安装应用
     * @param apkFilePath apk文件名
     * @param listener 静默安装监听
     */
    void silentInstall(String apkFilePath, InstallStatusListener listener);

    /**
     * 静默卸载应用
     * @param pkgName 应用包名
     * @param listener 卸载结果监听
     */
    void silentUninstall(String pkgName, InstallStatusListener listener);

	/**
	 * 重启设备
	 */
	void reboot();

	/**
	 * 升级指定硬件驱动
	 * @param driverType EnumHardDriverType
	 */
	void updateHardDriver(EnumHardDriverType driverType);

	/**
	 * 升级指定硬件驱动
	 *
	 * @param filePath 驱动文件路径
	 */
	void updateDriver(String filePath);

	/**
	 * 设置系统时间
	 * @param pattern 时间格式yyyyMMddHHmmssSSS
	 * @return 结果
	 */
	boolean updateSysTime(String pattern);

	/**
	 * 开启HID
	 */
	void openHID();

	/**
	 * 关闭HID
	 */
	void closeHID();

	/**
	 * 弹钞箱
	 */
	boolean popCashBox();

	/**
	 * 打开WIFI开关
	 */
	boolean openWifi();

	/**
	 * 关闭WIFI开关
	 */
	boolean closeWifi();

	/***
	 * 加载外置U盘
	 */
	boolean mountUSB();

	/***
	 * 卸载外置U盘
	 */
	boolean unmountUSB();

	/**
	 * 获取设备序列号
	 * @return 设备sn
	 */
	String getTerminalSn();

	/**
	 * 获取密码键盘SN,未找到返回""
	 * @return 密码键盘SN,未找到返回""
	 */
	String getPinPadSN();

	/**
	 * 获取密码键盘SN,未找到返回""
	 * @return 密码键盘SN,未找到返回""
	 */
	String getPinPadSN(int keyboardIndex);

	/**
	 * 获取指定密码键盘SN,未找到返回""
	 * @return 根据HardWareType和传过来的设备的index 查找密码键盘SN,未找到返回""
	 */
	String getSpecialPinPadSn(int type, int index);

	/**
	 * 获取厂商名称
	 * @return 厂商名称
	 */
	String getManufactureName();

	/**
	 * 获取Android系统版本
	 * @return Android系统版本
	 */
	String getAndroidOSVersion();

	/**
	 * 获取Android ROM版本
	 * @return ROM版本
	 */
	String getAndroidRomVersion();

	/**
	 * 获取设备型号
	 * @return 设备型号
	 */
	String getModel();

	/**
	 * IMSI
	 * @return IMSI
	 */
	String getIMSI();

	/**
	 * IMEI
	 * @return IMEI
	 */
	String getIMEI();

	/***
	 * 获取支付平台Mid层SDK版本
	 * @return Mid层版本
	 */
	String getCpayMidLayerVersion();

	/**
	 * 获获取SDK版本
	 * @return SDK版本
	 */
	String getSDKVersion();

	/**
	 * 获取PSAM卡号后8位
	 * @return PSAM卡号后8位
	 */
	String getPsamCardNo();

	/**
	 * 获取设备的IP地址（网络正常情况下）
	 * @return 设备IP地址
	 */
	String getIpAddr();

	/**
	 * 获取设备的MAC地址（网络正常）
	 * @return 设备MAC地址
	 */
	String getMacAddr();

	/**
	 * 添加屏幕触摸事件监听
	 * @param listener GlobalTouchListener 屏幕触摸事件监听器
	 */
	void addGlobalTouchListener(GlobalTouchListener listener);

	/**
	 * 删除屏幕触摸事件监听
	 * @param listener 屏幕触摸事件监听器
	 */
	void removeGlobalTouchListener(GlobalTouchListener listener);

	/**
	 * 读取logcat
	 * @param wantLines 读取log条目
	 * @param lastFilter 过滤的级别
	 * @return log内容
	 */
	String readStorageLog(int wantLines, String lastFilter, int lastFilter2);

	/**
	 * 读取系统内部版本号
	 * @return 系统内部版本号
	 */
	String readSysVer();

	/**
	 * 读取中间件内部版本号
	 * @return CpayMid层版本
	 */
	String readMidVer();

	/**
	 * 读取驱动版本号M3
	 * @return M3版本
	 */
	String readM3Ver();

	/**
	 * 读取驱动版本号K21
	 * @return 读取驱动版本号K21
	 */
	String readK21Ver();

	/**
	 * 读取EMV版本
	 * @return 读取EMV版本
	 */
	String readEmvVer();

	/**
	 * 读取基础SDK版本
	 * @return 基础SDK读取级别
	 */
	String readBaseSdkVer();

	/**
	 * 读取定制基础SDK版本
	 * @return 基础SDK读取级别
	 */
	String readSDKVer();


    /**
     * 提示音设置接口
     *
     * @param resId
     */
    void beep(Context context,int resId);

	/**
	 * 获取厂商识别码
	 *
	 * @return 厂商代码
	 */
	String getVendorCode();

	/**
	 * 设置LED 灯
	 * @param ledtype LED颜色
	 * @param braightness
	 * @param timeOfLight
	 */
	void setLed(EnumLedColor ledtype, int braightness, int timeOfLight);
}
