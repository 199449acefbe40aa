/*
 * Maps the system-level calls of AbsSystemService onto a remote AidlSystem obtained from the
 * device service. getInstance must run first: it rebinds the shared object to the given service
 * and fetches the system binder, returning null if that fetch fails. Install and uninstall check
 * their input, store the listener in installListener and pass the remote call an observer built by
 * observer(), whose callbacks post messages to installStatusHandler. Queries forward one remote
 * call and return null on a RemoteException. Unsupported calls only log through logUnsupportInfo
 * and return false or null.
 */
package com.dralero.cpay.midsdk.dev.adapter.lkl;

import android.content.Context;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;
import com.dralero.cpay.midsdk.dev.define.AbsSystemService;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumPinPadType;
import com.dralero.cpay.midsdk.dev.define.system.EnumHardDriverType;
import com.dralero.cpay.midsdk.dev.define.system.GlobalTouchListener;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;
import com.dralero.cpay.midsdk.dev.define.system.SoundEffectManager;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.pinpad.AidlPinpad;
import com.lkl.cloudpos.aidl.system.AidlPackageObserver;
import com.lkl.cloudpos.aidl.system.AidlSystem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 系统服务接口（LKL）。The LKL system service offers the terminal SN, the system and EMV versions,
 * silent install and uninstall, reboot and the system time; the rest takes the unsupported path.
 * Install results reach the listener through installStatusHandler on the main thread.
 */
class SystemServiceImpl extends AbsSystemService {
	private static SystemServiceImpl instance;
	private AidlDeviceService service;
	private AidlSystem systemService;

	public static SystemServiceImpl getInstance(AidlDeviceService service) {
		if (instance == null) {
			synchronized (SystemServiceImpl.class) {
				if (instance == null) {
					instance = new SystemServiceImpl();
				}
			}
		}
		// Set before the system binder is fetched, so the shared object keeps the new service even
		// when getInstance returns null.
		instance.service = service;
		// 获取系统服务接口对象
		try {
			// A RemoteException here makes getInstance return null. The shared instance remains
			// and keeps whatever systemService it held before.
			instance.systemService = AidlSystem.Stub.asInterface(service.getSystemService());
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
		return instance;
	}

	private SystemServiceImpl() {
	}

	/**
	 * Reports an install or uninstall result through installStatusHandler, once.
	 */
	private AidlPackageObserver observer(final String pkgName, final String action) {
		// The package name and action label are captured for logging. onFinished posts
		// MSG_INSTALL_FINIFSHED with the package name. onError always posts MSG_INSTALL_FAILED
		// with ERR_UNKNOWN, and the remote error code reaches only the log.
		return new AidlPackageObserver.Stub() {
			@Override
			public void onFinished() throws RemoteException {
				logger.info(TAG, action + "成功，" + pkgName);
				MessageSender.sendMessage(installStatusHandler, MSG_INSTALL_FINIFSHED, MessageSender.KEY_PACKAGE_NAME, pkgName);
			}

			@Override
			public void onError(int errorCode) throws RemoteException {
				logger.warn(TAG, action + "失败，" + pkgName + "，错误码：" + errorCode);
				MessageSender.sendMessage(installStatusHandler, MSG_INSTALL_FAILED, ErrorCode.ERR_UNKNOWN, "未知错误");
			}
		};
	}

	@Override
	public boolean executeCmd(String cmd) {
		logUnsupportInfo("executeCmd(String cmd)");
		return false;
	}

	@Override
	public void silentInstall(String apkPath, final InstallStatusListener listener) {
		if (listener == null) {
			logger.warn(TAG, "静默安装监听器不能为空");
			return;
		}
		if (systemService == null) {
			listener.onError(ErrorCode.ERR_REMOTE_EXP, "远程服务异常");
			return;
		}
		// 检查文件是否存在
		if (apkPath == null || !new File(apkPath).exists()) {
			listener.onError(ErrorCode.ERR_FILE_NOT_EXISTS, "文件不存在");
			return;
		}
		// The listener is stored only after every check passes, and it is cleared again if the
		// remote call throws, so a failed start leaves no listener behind.
		installListener = listener;
		try {
			// The package name that the observer reports is derived by Utils.getPackageName from
			// the context and apkPath before the install starts.
			systemService.installApp(apkPath, observer(Utils.getPackageName(DeviceFactory.getContext(), apkPath), "静默安装"));
		} catch (RemoteException e) {
			installListener = null;
			listener.onError(ErrorCode.ERR_REMOTE_EXP, "远程服务异常");
		}
	}

	@Override
	public void silentUninstall(final String pkgName, final InstallStatusListener listener) {
		if (listener == null) {
			logger.warn(TAG, "静默卸载监听器不能为空");
			return;
		}
		// 检查应用是否已安装
		if (Utils.getInstalledVersionName(DeviceFactory.getContext(), pkgName) == null) {
			listener.onError(ErrorCode.ERR_APP_NOT_INSTALLED, "应用未安装");
			return;
		}
		installListener = listener;
		try {
			// Here the observer reports pkgName as given, whereas install derives the name from
			// the file.
			systemService.uninstallApp(pkgName, observer(pkgName, "静默卸载"));
		} catch (RemoteException e) {
			installListener = null;
			listener.onError(ErrorCode.ERR_REMOTE_EXP, "远程服务异常");
		}
	}

	@Override
	public void reboot() {
		try {
			// A RemoteException is only logged, so the caller cannot tell whether the reboot was
			// accepted.
			systemService.reboot();
		} catch (RemoteException e) {
			logger.warn(TAG, "重启失败，" + e.toString());
		}
	}

	@Override
	public boolean updateSysTime(String date) {
		// Strings shorter than 14 characters are rejected before parsing. For example, a
		// 12-character yyyyMMddHHmm string returns false.
		if (date == null || date.length() < 14) {
			logger.warn(TAG, "日期格式不合法");
			return false;
		}
		// The LKL service takes the time as yyyyMMddHHmmss; it is parsed here only to check it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			// Parsing and then formatting normalizes the value to exactly 14 digits. Characters
			// past the parsed prefix are dropped. Because SimpleDateFormat is lenient by default,
			// an out-of-range field such as month 13 rolls into the next year instead of failing.
			String time = sdf.format(sdf.parse(date));
			return systemService.setSystemTime(time);
		} catch (ParseException e) {
			logger.warn(TAG, "日期格式不合法，" + e.toString());
		} catch (RemoteException e) {
			logger.warn(TAG, "日期更新失败，" + e.toString());
		}
		return false;
	}

	@Override
	public void openHID() {
		logUnsupportInfo("openHID");
	}

	@Override
	public void closeHID() {
		logUnsupportInfo("closeHID");
	}

	@Override
	public void updateHardDriver(EnumHardDriverType type) {
		logUnsupportInfo("updateHardDriver(EnumHardDriverType type)");
	}

	@Override
	public boolean openWifi() {
		logUnsupportInfo("openWifi");
		return false;
	}

	@Override
	public boolean closeWifi() {
		logUnsupportInfo("closeWifi");
		return false;
	}

	@Override
	public boolean mountUSB() {
		logUnsupportInfo("mountUSB");
		return false;
	}

	@Override
	public boolean unmountUSB() {
		logUnsupportInfo("unmountUSB");
		return false;
	}

	@Override
	public String getTerminalSn() {
		try {
			// getTerminalSn, readSysVer and readEmvVer follow one pattern: a single remote read,
			// with null returned after a RemoteException.
			return systemService.getSerialNo();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getPinPadSN() {
		try {
			// The SN comes from the internal PIN pad, selected by the value from getLklValue. The
			// pinpad binder is fetched again on every call.
			AidlPinpad pinPad = AidlPinpad.Stub.asInterface(service.getPinpad(EnumPinPadType.PIN_PAD_TYPE_INTERNEL.getLklValue()));
			return pinPad.getSn();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getPinPadSN(int key) {
		logUnsupportInfo("getPinPadSN(int key)");
		return null;
	}

	@Override
	public String getSpecialPinPadSn(int type, int sn) {
		logUnsupportInfo("getSpecialPinPadSn(int type, int sn)");
		return null;
	}

	@Override
	public String getPsamCardNo() {
		logUnsupportInfo("getPsamCardNo");
		return null;
	}

	@Override
	public String getIpAddr() {
		logUnsupportInfo("getIpAddr");
		return null;
	}

	@Override
	public String getMacAddr() {
		logUnsupportInfo("getMacAddr");
		return null;
	}

	@Override
	public void addGlobalTouchListener(GlobalTouchListener listener) {
		logUnsupportInfo("addGlobalTouchListener(GlobalTouchListener listener)");
	}

	@Override
	public void removeGlobalTouchListener(GlobalTouchListener listener) {
		logUnsupportInfo("removeGlobalTouchListener(GlobalTouchListener listener)");
	}

	@Override
	public String readStorageLog(int readType, String marker, int limit) {
		logUnsupportInfo("readStorageLog(int readType, String marker, int limit)");
		return null;
	}

	@Override
	public String readSysVer() {
		try {
			return systemService.getSystemVersion();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String readMidVer() {
		logUnsupportInfo("readMidVer");
		return null;
	}

	@Override
	public String readM3Ver() {
		logUnsupportInfo("readM3Ver");
		return null;
	}

	@Override
	public String readK21Ver() {
		logUnsupportInfo("readK21Ver");
		return null;
	}

	@Override
	public String readEmvVer() {
		try {
			return systemService.getEmvVersion();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String readBaseSdkVer() {
		logUnsupportInfo("readBaseSdkVer");
		return null;
	}

	@Override
	public String readSDKVer() {
		// Uses no remote binder. The version comes from Utils.getInstalledVersionName for the
		// package named by EnumSDKType.LKL_SDK.
		return Utils.getInstalledVersionName(DeviceFactory.getContext(), EnumSDKType.LKL_SDK.getPackageName());
	}

	@Override
	public void beep(Context context, int type) {
		// Any type other than 0, 1 or 2 is ignored without a log. The sounds come from
		// SoundEffectManager for the given context, not from the device service.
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
}
