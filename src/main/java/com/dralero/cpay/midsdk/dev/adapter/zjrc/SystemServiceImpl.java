/*
 * Implements the system service API on top of remote services fetched from a device manager.
 * getInstance keeps the manager and looks up three handles from it, a settings service, a version
 * service and a cash box, which the methods then call directly. The pin pad is looked up afresh on
 * each pin pad call. Most methods turn a RemoteException into null, false or a log line, while
 * install and uninstall report through their listeners. Touch listening registers on an AsyncTask
 * and routes events through touchHandler. Package lookups, sounds and driver updates use local
 * helpers and an Activity intent instead of the remote services.
 */
package com.dralero.cpay.midsdk.dev.adapter.zjrc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.exception.UnsupportInterfaceException;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;
import com.dralero.cpay.midsdk.dev.define.AbsSystemService;
import com.dralero.cpay.midsdk.dev.define.system.EnumHardDriverType;
import com.dralero.cpay.midsdk.dev.define.system.EnumLedColor;
import com.dralero.cpay.midsdk.dev.define.system.GlobalTouchListener;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;
import com.dralero.cpay.midsdk.dev.define.system.SoundEffectManager;
import com.zjrc.smartpos.aidl.cashbox.AidlCashBox;
import com.zjrc.smartpos.aidl.pinpad.AidlPinPad;
import com.zjrc.smartpos.aidl.sys.AidlDeviceManager;
import com.zjrc.smartpos.aidl.sys.AidlSystemSettingService;
import com.zjrc.smartpos.aidl.sys.IPackageInstallListener;
import com.zjrc.smartpos.aidl.sys.IPackageUnInstallListener;
import com.zjrc.smartpos.aidl.sys.TouchListener;
import com.zjrc.smartpos.aidl.version.AidlVersionHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 系统服务接口
 * 
 */
class SystemServiceImpl extends AbsSystemService {
	private static SystemServiceImpl instance;
	/**
	 * Kept so that the pin pad getters can look up their device on each call.
	 */
	private AidlDeviceManager deviceManager;
	private AidlSystemSettingService systemService;
	private AidlVersionHelper versionService;
	/**
	 * Used only by popCashBox.
	 */
	private AidlCashBox cashBoxDev;
	/**
	 * The stub most recently built by addGlobalTouchListener. removeGlobalTouchListener
	 * unregisters whatever this field holds.
	 */
	private TouchListener innerTouchListener;
	/**
	 * A pending or finished registration task. Removal cancels it and sets the field to null.
	 */
	private AsyncTask<Void, Void, Void> touchTask;

	/**
	 * Example: a second call with another manager fetches all three handles again from that
	 * manager. If that fetch fails, null is returned, but the shared instance keeps the new
	 * manager and any handles fetched before the failure.
	 */
	public static SystemServiceImpl getInstance(AidlDeviceManager deviceManager) {
		if (instance == null) {
			synchronized (SystemServiceImpl.class) {
				if (instance == null) {
					instance = new SystemServiceImpl();
				}
			}
		}
		// Runs on every call, not only on first creation, so the handles always come from the most
		// recent caller's device manager.
		instance.deviceManager = deviceManager;
		// 获取系统服务接口对象
		try {
			// If any getDevice call throws, no instance is handed out (null, as from the other
			// device getters), so none is used with handles left from an earlier call.
			instance.systemService = AidlSystemSettingService.Stub.asInterface(deviceManager
					.getDevice(8203));
			instance.versionService = AidlVersionHelper.Stub.asInterface(deviceManager
					.getDevice(8222));
			instance.cashBoxDev=AidlCashBox.Stub.asInterface(deviceManager.getDevice(8204));
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
		return instance;
	}

	private SystemServiceImpl() {
	}


	@Override
	public boolean executeCmd(String cmd) {
		// Always throws, so callers get UnsupportInterfaceException rather than a false result.
		throw new UnsupportInterfaceException("ISystemService","executeCmd(String cmd)");
	}

	@Override
	public void silentInstall(String apkPath, final InstallStatusListener listener) {
		// A null listener means nothing is installed, because there would be no way to report the
		// result.
		if (listener == null) {
			logger.warn(TAG, "静默安装监听器不能为空");
			return;
		}
		// A missing settings service is reported through the listener instead of being thrown.
		if (systemService == null) {
			listener.onError(ErrorCode.ERR_REMOTE_EXP, "远程服务异常");
			return;
		}
		// 检查文件是否存在
		File file = new File(apkPath);
		if (!file.exists()) {
			listener.onError(ErrorCode.ERR_FILE_NOT_EXISTS, "文件不存在");
			return;
		}
		// The package name is read before installing so both callbacks can report it.
		final String pkgName = Utils.getPackageName(DeviceFactory.getContext(), apkPath);
		try {
			systemService.installApkBack(apkPath, new IPackageInstallListener.Stub() {
				@Override
				public void onInstallFinished() throws RemoteException {
					logger.info(TAG, "静默安装成功，" + pkgName);
					if (listener != null) {
						listener.onFinished(pkgName);
					}
				}

				@Override
				public void onInstallError(int errorCode) throws RemoteException {
					logger.warn(TAG, "静默安装失败，" + pkgName + "，错误码：" + errorCode);
					if (listener != null) {
						// The remote error code is only logged; the listener always receives ERR_UNKNOWN.
						listener.onError(ErrorCode.ERR_UNKNOWN, "未知错误");
					}
				}
			});
		} catch (RemoteException e) {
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
		boolean isExists = Utils.getInstalledVersionName(DeviceFactory.getContext(), pkgName) != null;
		if (!isExists) {
			listener.onError(ErrorCode.ERR_APP_NOT_INSTALLED, "应用未安装");
			return;
		}
		try {
			systemService.uninstallApkBack(pkgName, new IPackageUnInstallListener.Stub() {
				@Override
				public void onRemoveFinished() throws RemoteException {
					// The listener receives the package name exactly as it was passed in. A
					// successful uninstall is not logged.
					listener.onFinished(pkgName);
				}

				@Override
				public void onRemoveError(int errorCode) throws RemoteException {
					logger.warn(TAG, "静默卸载失败，" + pkgName + "，错误码：" + errorCode);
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
			// A failed reboot request is only logged, so the caller gets no result.
			systemService.powerReboot();
		} catch (RemoteException e) {
			logger.warn(TAG, "重启失败，" + e.toString());
		}
	}

	@Override
	public boolean updateSysTime(String date) {
		if(date==null || date.length()<14){
			logger.warn(TAG,"日期格式不合法");
			return false;
		}
		// Needs at least 14 characters in yyyyMMddHHmmss order. SimpleDateFormat is lenient by
		// default, so out-of-range fields roll over instead of failing.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		Date date1;
		Calendar c;
		try {
			// parse(String) reads only from the start of the text, so characters after the 14th
			// are ignored. With leniency, month digits of 13 are not rejected and roll over into
			// month 1 of the next year.
			date1 = sdf.parse(date);
			c = Calendar.getInstance();
			c.setTime(date1);
		} catch (ParseException e) {
			e.printStackTrace();
			logger.warn(TAG,"日期格式不合法，"+e.toString());
			return false;
		}
		try {
			// The remote call takes fields from seconds up to year. Calendar.MONTH starts at 0, so
			// January is sent as 1.
			return systemService.setSystemTime(
					c.get(Calendar.SECOND),
					c.get(Calendar.MINUTE),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.MONTH)+1,
					c.get(Calendar.YEAR));
		} catch (RemoteException e) {
			e.printStackTrace();
			logger.warn(TAG,"日期更新失败，"+e.toString());
		}
		return false;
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
	public void updateHardDriver(EnumHardDriverType type) {
		throw new UnsupportInterfaceException("ISystemService","updateHardDriver(EnumHardDriverType type)");
	}

	@Override
	public boolean openWifi() {
		try {
			systemService.openWifi();
			// True only means the remote call did not throw, not that Wi-Fi actually changed
			// state.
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
			// Returns the service's own mount result, unlike openWifi, which reports only that the
			// call went through.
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
			// Null covers both a remote failure and a null reply from the service.
			return systemService.readSerialNum();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getPinPadSN() {
		try {
			// The pin pad handle is fetched on every call, not cached, so these getters use
			// whatever manager getInstance stored last.
			AidlPinPad pinPad = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
			// Key 0 is the default used by the one-argument overload.
			return pinPad.getPinPadSn(0);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getPinPadSN(int key) {
		try {
			AidlPinPad pinPad = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
			return pinPad.getPinPadSn(key);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getSpecialPinPadSn(int type, int sn) {
		try {
			AidlPinPad pinPad = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
			return pinPad.getPinPadSnFromProject(type, sn);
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
		// Returns the literal text "null", not a null reference.
		return "null";
	}

	@Override
	public void addGlobalTouchListener(final GlobalTouchListener listener) {
		if (listener == null) {
			logger.warn(TAG, "注册屏幕监听失败，监听器为空");
			return;
		}
		// Drops any earlier registration so that only one remote touch listener is active at a
		// time.
		removeGlobalTouchListener(touchListener);
		touchTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Both fields are assigned on the background thread, not the caller's thread.
				touchListener = listener;
				// A new stub is built on each registration, so innerTouchListener is replaced
				// before the remote register call.
				innerTouchListener = new TouchListener.Stub() {
					@Override
					public void onTouch(int x) throws RemoteException {
						// Touch events arrive on a binder thread and are passed through
						// touchHandler.
						MessageSender.sendMessage(touchHandler,x);
					}

					@Override
					public void onError() throws RemoteException {
						logger.warn(TAG, "屏幕触摸监听发生错误");
					}
				};
				try {
					systemService.registerTouchListener(innerTouchListener);
					// A removal that came while registering takes the registration back.
					if (isCancelled()) {
						touchListener = null;
						systemService.unregisterTouchListener(innerTouchListener);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return null;
			}

		};
		// execute() uses AsyncTask's serial executor, so this registration waits behind any other
		// AsyncTask that the app runs serially.
		touchTask.execute();
	}

	@Override
	public void removeGlobalTouchListener(GlobalTouchListener listener) {
		try {
			// The argument is ignored; whatever innerTouchListener currently holds is
			// unregistered, even if nothing has been registered yet.
			systemService.unregisterTouchListener(innerTouchListener);
			touchListener = null;
			// Cancelling stops a registration that is still pending from completing later.
			if (touchTask != null && !touchTask.isCancelled()) {
				logger.info("test", "Remove touch task==>" + touchTask.cancel(true));
			}
			touchTask = null;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String readStorageLog(int readType, String marker, int limit) {
		try {
			String value = systemService.readStorageLog(readType, marker);
			// A null value, or one within the limit, is returned unchanged. For example, a
			// 10-character value with limit 4 returns its first 4 characters.
			if (value == null || value.length() <= limit) {
				return value;
			}
			return value.substring(0, limit);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

    @Override
    public String readSysVer() {
        try {
            // The version service serves all read*Ver calls below, and each returns null on a
            // remote failure.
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
		// Read locally from the version name of the installed service package, not from the
		// version service.
		return Utils.getInstalledVersionName(DeviceFactory.getContext(), "com.zjrc.smartposservice");
	}

	@Override
	public void beep(Context context, int type) {
		// Any other type plays no sound.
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

	@Override
	public String getModel() {
		// The model is found only from the system version string. If readSysVer fails, the model
		// is reported as unKnown.
		String sysVer = readSysVer();
		if (sysVer == null) {
			return "unKnown";
		}
		// "V8_V4" has to be tested before "V8" because it also contains "V8". All matches are
		// case-sensitive.
		if (sysVer.contains("V8_V4")) {
			return "V8_V4";
		}
		if (sysVer.contains("V8")) {
			return "V8";
		}
		if (sysVer.contains("K9")) {
			return "K9";
		}
		// These three tests use a lowercase "e", so an uppercase "960E5" matches none of them and
		// falls through to unKnown.
		if (sysVer.contains("960e5")) {
			return "960E5.X";
		}
		if (sysVer.contains("960e6")) {
			return "960E6.X";
		}
		if (sysVer.contains("960e7")) {
			return "960F";
		}
		return "unKnown";
	}
	@Override
	public boolean popCashBox() {
		try {
			// Returns the cash box service's own result. False also covers a remote failure.
			return cashBoxDev.popCashBox();
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public void setLed(EnumLedColor color, int secIn, int secOut) {
		try {
			// A null color is sent as 0. Otherwise the enum ordinal is sent, so reordering
			// EnumLedColor changes which color the device receives.
			systemService.setLed(color == null ? 0 : (byte) color.ordinal(), secIn, secOut);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void updateDriver(String path) {
		// The upgrade is handed to whichever Activity handles this action. The method returns
		// without waiting for an outcome or reporting one.
		Intent intent = new Intent("dralero.device.upgrade");
		Bundle bundle  = new Bundle();
		// A path containing "OsUpdate" is sent under a different key than other packages.
		boolean zippathOs = path.contains("OsUpdate");
		File file = new File(path);
		if (file.exists()) {
			if (zippathOs) {
				bundle.putString("zippathOs", path);
			} else {
				bundle.putString("zippath", path);
			}
		} else {
			// A missing file still sends the intent, with a null zippath entry.
			bundle.putString("zippath", null);
		}
		// Every request uses the same fixed log path.
		bundle.putString("logpath", "mnt/sdcard/log");
		intent.putExtras(bundle);
		// Required because the context used may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Context context =  DeviceFactory.getContext();
		// With no context the request is silently dropped.
		if(context != null){
			context.startActivity(intent);
		}
	}
}
