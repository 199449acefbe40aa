/*
 * Drives a remote pin pad obtained from an AidlDeviceService. Key loading, MAC, random numbers,
 * data encryption, external display and PIN entry each turn hex strings into bytes and forward
 * them to AidlPinpad. Slot indices come from the shared config unless the caller passes them, and
 * each outcome is logged. The singleton holds the service and the AidlPinpad handle, and both
 * getInstance and config fetch that handle again for the configured pin pad type, so config is
 * read by every call. Remote failures are caught in every method and become false, null, a
 * one-byte array or a handler message rather than an exception. PIN entry is asynchronous: the pin
 * pad's callbacks become numbered messages on the device handler.
 */
package com.dralero.cpay.midsdk.dev.adapter.lkl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsPinPadDev;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumDataEncryMode;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumPinPadType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumWorkKeyType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinListener;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinParams;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.pinpad.AidlPinpad;
import com.lkl.cloudpos.aidl.pinpad.GetPinListener;
import com.lkl.cloudpos.aidl.pinpad.PinParam;

/**
 * Pin pad adapter over the LKL AidlPinpad, chosen by the LKL value of the configured pin pad type.
 * SM4 keys, SM4 MACs, SNK MACs and the hardware SN have no LKL counterpart and keep
 * AbsPinPadDev's unsupported defaults.
 */
class PinPadImpl extends AbsPinPadDev {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PinPadImpl instance;

    /**
     * Reuses the one instance, swaps in the latest service and fetches the pin pad for
     * config.getType(); a RemoteException only prints a trace and leaves the previous pinpadDev in
     * place.
     */
    public static PinPadImpl getInstance(AidlDeviceService service) {
        if (instance == null) {
            instance = new PinPadImpl(service);
        } else {
            instance.service = service;
        }

        try {
            instance.pinpadDev = AidlPinpad.Stub.asInterface(service.getPinpad(instance.config.getType().getLklValue()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Remote handle used by every pin pad call; it is replaced by getInstance and by config, and
     * it is null after config fails.
     */
    private AidlPinpad pinpadDev;
    private AidlDeviceService service;

    private PinPadImpl(AidlDeviceService service) {
        this.service = service;
    }

    @Override
    public void config(PinPadConfig config) {
        // The config is stored first, so the type used below and the indices read by later calls
        // come from it. pinpadDev is cleared before the fetch so that a failed fetch keeps no
        // handle of the old type, and isConfig records which case happened.
        this.config = config;
        try {
            pinpadDev = null;
            // 根据配置的密码键盘类型重新获取设备对象
            pinpadDev = AidlPinpad.Stub.asInterface(service.getPinpad(config.getType().getLklValue()));
            isConfig = true;
        } catch (RemoteException e) {
            isConfig = false;
            logger.warn(TAG, "初始化密码键盘配置时，发生异常，" + e.toString());
        }
    }

    /**
     * Uses the TMK index from the config as the slot.
     */
    @Override
    public boolean loadTMK(String TMK, String tmkCheckValue) {
        return loadTMK(config.getTmkIndex(), TMK, tmkCheckValue);
    }

    /**
     * Writes the main key TMK, given in hex, into slot index. A null check value is passed on as
     * null, and a null key or a remote failure gives false.
     */
    @Override
    public boolean loadTMK(int index, String TMK, String tmkCheckValue) {
        if (TMK == null) {
            logger.warn(TAG, "发散主密钥失败，密钥值不能为空！");
            return false;
        }

        // Runs after the null check, so a missing key fails with false without touching the
        // device.
        checkIsConfiged();

        byte[] checkValueBytes = tmkCheckValue == null ? null : HexUtils.hexStringToByte(tmkCheckValue);
        try {
            boolean result = pinpadDev.loadMainKey(index, HexUtils.hexStringToByte(TMK), checkValueBytes);
            logger.info(TAG, "发散主密钥结果，" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
        }
        return false;
    }

    /**
     * Both indices come from the config: the key is loaded encrypted under the TEK at
     * getTekIndex() and stored at getTmkIndex().
     */
    @Override
    public boolean loadTMK2(String TMK, String tmkCheckValue) {
        return loadTMK2(config.getTekIndex(), config.getTmkIndex(), TMK, tmkCheckValue);
    }

    /**
     * tmk2Index is the target main-key slot; the TEK slot still comes from the config.
     */
    @Override
    public boolean loadTMK2(int tmk2Index, String TMK, String tmkCheckValue) {
        return loadTMK2(config.getTekIndex(), tmk2Index, TMK, tmkCheckValue);
    }

    /**
     * Loads a main key given in encrypted form, naming both the TEK slot used and the target TMK
     * slot.
     */
    @Override
    public boolean loadTMK2(int tekIndex, int tmkIndex, String TMK, String tmkCheckValue) {
        if (TMK == null) {
            logger.warn(TAG, "发散主密钥失败，密钥值不能为空！");
            return false;
        }

        checkIsConfiged();

        logger.info(TAG, "TEK index：" + tekIndex + "==>TMK index：" + tmkIndex);
        byte[] checkValueBytes = tmkCheckValue == null ? null : HexUtils.hexStringToByte(tmkCheckValue);
        try {
            boolean result = pinpadDev.loadEncryptedMainKey(tekIndex, tmkIndex,
                    HexUtils.hexStringToByte(TMK), checkValueBytes);
            logger.info(TAG, "发散主密钥结果，" + result);
            // The pin pad is closed after every completed load, whether result is true or false; a
            // RemoteException skips the close.
            close();
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
        }
        return false;
    }

    /**
     * The AUK goes through the encrypted main-key path, with index as the target slot and
     * config.getTekIndex() as the TEK slot: an AUK at index 3 with TEK index 1 calls
     * loadEncryptedMainKey(1, 3, ...).
     */
    @Override
    public boolean loadAUK(int index, String AUK, String aukCheckValue) {
        return loadTMK2(index, AUK, aukCheckValue);
    }

    /**
     * Uses config.getTekIndex() as the slot.
     */
    @Override
    public boolean loadTEK(String TEKCipher, String tekCheckValue) {
        return loadTEK(config.getTekIndex(), TEKCipher, tekCheckValue);
    }

    /**
     * Writes the TEK cipher, given in hex, into tekIndex; the check value is optional.
     */
    @Override
    public boolean loadTEK(int tekIndex, String TEKCipher, String tekCheckValue) {
        if (TEKCipher == null) {
            logger.warn(TAG, "发散TEK失败，密钥值不能为空！");
            return false;
        }

        checkIsConfiged();

        byte[] tekCheckValueBytes = tekCheckValue == null ? null : HexUtils.hexStringToByte(tekCheckValue);
        try {
            boolean result = pinpadDev.loadTEK(tekIndex, HexUtils.hexStringToByte(TEKCipher), tekCheckValueBytes);
            logger.info(TAG, "发散TEK结果：" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散TEK失败，" + e.toString());
        }
        return false;
    }

    /**
     * The KEK is sent without a slot index or check value.
     */
    @Override
    public boolean loadKEK(String kekCipher) {
        if (kekCipher == null) {
            logger.warn(TAG, "发散KEK失败，密钥值不能为空！");
            return false;
        }

        checkIsConfiged();

        try {
            boolean result = pinpadDev.loadKEK(HexUtils.hexStringToByte(kekCipher));
            logger.info(TAG, "发散KEK结果：" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散KEK失败，" + e.toString());
        }
        return false;
    }

    @Override
    public boolean loadWorkKey(EnumWorkKeyType keyType, String workKeyValue, String workKeyCheckValue) {
        if (keyType == null || workKeyValue == null) {
            logger.warn(TAG, "发散工作密钥失败，请指定工作密钥类型和密钥值");
            return false;
        }

        checkIsConfiged();

        // Chooses the slot by key role: SM4 and non-SM4 keys of the same role share one configured
        // index, and any other type falls back to slot 0.
        int workKeyIndex = 0;
        switch (keyType) {
            case TDK:
            case SM4_TDK:
                workKeyIndex = config.getTdkIndex();
                break;
            case PIK:
            case SM4_PIK:
                workKeyIndex = config.getPikIndex();
                break;
            case MAK:
            case SM4_MAK:
                workKeyIndex = config.getMakIndex();
                break;
            default:
                break;
        }

        byte[] checkValueBytes = workKeyCheckValue == null ? null : HexUtils.hexStringToByte(workKeyCheckValue);
        try {
            // The work key is loaded under the main key at config.getTmkIndex(), and the key type
            // is sent as its LKL value; a MAK, for example, is stored at config.getMakIndex()
            // under that TMK.
            boolean result = pinpadDev.loadWorkKey(keyType.getLklValue(), config.getTmkIndex(), workKeyIndex,
                    HexUtils.hexStringToByte(workKeyValue), checkValueBytes);
            // As in loadTMK2, the pin pad is closed after every completed load.
            close();
            logger.info(TAG, "发散工作密钥" + keyType + "结果，" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散工作密钥失败，" + e.toString());
        }
        return false;
    }

    /**
     * Computes the MAC with the MAK at config.getMakIndex(), with macBlock given in hex and random
     * unused. A null device result returns an empty string while a remote failure returns null, so
     * callers can tell the two apart.
     */
    @Override
    public String getMac(EnumMacType mactype, String macBlock, byte[] random) {
        if (mactype == null || macBlock == null) {
            logger.warn(TAG, "mac计算失败，算法类型和MacBlock不能为空");
            return null;
        }

        checkIsConfiged();
        try {
            // The LKL pin pad takes no random for the MAC.
            byte[] result = pinpadDev.getMac(config.getMakIndex(), mactype.getLklValue(), HexUtils.hexStringToByte(macBlock));
            return result == null ? "" : HexUtils.bytesToHexString(result);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取MAC计算结果失败，" + e.toString());
        }
        return null;
    }

    /**
     * Returns the device bytes as they come, or null on a remote failure.
     */
    @Override
    public byte[] getRandom() {
        checkIsConfiged();
        try {
            return pinpadDev.getRandom();
        } catch (RemoteException e) {
            logger.warn(TAG, "获取随机数失败，" + e.toString());
            return null;
        }
    }

    /**
     * Encrypts with the TDK slot from the config.
     */
    @Override
    public byte[] encryData(EnumDataEncryMode mode, byte[] random, String data) {
        return encryData(config.getTdkIndex(), mode, random, data);
    }

    /**
     * data is hex and random is passed through unchanged. A null result or a remote failure gives
     * the caller a one-element array holding a single zero byte, never null.
     */
    @Override
    public byte[] encryData(int index, EnumDataEncryMode mode, byte[] random, String data) {
        checkIsConfiged();
        try {
            byte[] result = pinpadDev.encryptData(index, mode.getLklValue(), random, HexUtils.hexStringToByte(data));
            if (result == null) {
                logger.warn(TAG, "加密数据失败");
            } else {
                logger.info(TAG, "加密数据成功");
            }
            return result == null ? new byte[1] : result;
        } catch (RemoteException e) {
            logger.warn(TAG, "加密数据失败，" + e.toString());
        }
        return new byte[1];
    }

    /**
     * Asks the pin pad to stop PIN entry, with no config check; a failure is only logged.
     */
    @Override
    public void cancelGetPin() {
        try {
            pinpadDev.stopGetPin();
        } catch (RemoteException e) {
            logger.warn(TAG, "取消pin输入失败，" + e.toString());
        }
    }

    /**
     * Only external pin pads show text, so an internal type returns false before the config check
     * or any remote call.
     */
    @Override
    public boolean display(String line1, String line2) {
        if (EnumPinPadType.PIN_PAD_TYPE_INTERNEL.equals(config.getType())) {
            logger.warn(TAG, "非外置密码键盘不支持显示内容");
            return false;
        }
        checkIsConfiged();
        try {
            boolean result = pinpadDev.display(line1, line2);
            logger.info(TAG, "外置密码键盘显示结果，" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "外置密码键盘显示失败，" + e.toString());
        }
        return false;
    }

    @Override
    public void getPin(PinParams params, PinListener listener) {
        if (params == null || listener == null) {
            logger.warn(TAG, "获取PIN输入的参数和监听器不能为空！");
            return;
        }
        checkIsConfiged();

        // The listener is stored before the pin pad is started, ahead of any callback message.
        setListener(listener);

        // PinParam below takes the PIK slot and the length limits from the config, and uses the
        // call's timeout only when it is positive: a timeout of 0 with a configured 60 sends 60.
        String panBlock = params.getPan();
        // A PAN that is empty or shorter than 13 characters is only logged, and entry still goes
        // ahead with it as given.
        if (TextUtils.isEmpty(panBlock) || panBlock.length() < 13) {
            logger.warn(TAG, "PanBlock = " + panBlock + "，此卡号非法！");
        }

        // The LKL values of the PIN type and the encryption mode go to the pin pad.
        PinParam pinParam = new PinParam(config.getPikIndex(), params.getType().getLklValue(),
                params.getMode().getLklValue(), panBlock, params.getAmount(), config.getMinLen(),
                config.getMaxLen(), params.getTimeout() > 0 ? params.getTimeout() : config.getTimeout(),
                params.getTips(), params.isRandomKeyboard());

        // Each pin pad callback becomes one handler message: 257 with the length under
        // KEY_PIN_LENGTH, 258 for cancel, 260 with the pin block under KEY_PIN_BLOCK, 261 for
        // timeout and 262 with the error code and text; 259 is kept for a failed start.
        GetPinListener callback = new GetPinListener.Stub() {

            @Override
            public void onInputKey(int currentLength) throws RemoteException {
                BaseInterface.logger.info(IPinPadDev.TAG, "正在读取PIN输入，当前长度" + currentLength);
                // The listener is reached through the handler rather than directly from the binder
                // thread that runs this callback.
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 257, MessageSender.KEY_PIN_LENGTH, currentLength);
            }

            @Override
            public void onCancel() throws RemoteException {
                BaseInterface.logger.info(IPinPadDev.TAG, "取消读PIN");
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 258);
            }

            @Override
            public void onConfirm(byte[] pinBlock) throws RemoteException {
                BaseInterface.logger.info(IPinPadDev.TAG, "读PIN成功");
                // The pin block bytes are passed on exactly as delivered by the pin pad.
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 260, MessageSender.KEY_PIN_BLOCK, pinBlock);
            }

            @Override
            public void onTimeout() throws RemoteException {
                BaseInterface.logger.warn(IPinPadDev.TAG, "获取PIN输入超时");
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 261);
            }

            @Override
            public void onError(int code, String message) throws RemoteException {
                BaseInterface.logger.warn(IPinPadDev.TAG, "获取PIN输入时错误，错误码：" + code + "错误信息：" + message);
                // Both the device's code and its message go on in the message.
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 262, code, message);
            }
        };

        try {
            pinpadDev.getPin(pinParam, callback);
        } catch (RemoteException e) {
            logger.warn(TAG, "执行PIN输入失败，" + e.toString());
            // A failed start is reported as message 259, so the listener still gets an outcome.
            MessageSender.sendMessage(getHandler(), 259);
        }
    }

    /**
     * Confirms the PIN typed so far; a failure is only logged.
     */
    @Override
    public void confirmPin() {
        try {
            pinpadDev.confirmGetPin();
        } catch (RemoteException e) {
            logger.warn(TAG, "手动确认PIN输入失败，" + e.toString());
        }
    }

    /**
     * Opens the pin pad at the given rate without a config check, returning false on a remote
     * failure.
     */
    @Override
    public boolean open(int rate) {
        try {
            boolean r = pinpadDev.open(rate);
            logger.info(TAG, "正在开启密码键盘：" + rate + "==>" + r);
            return r;
        } catch (RemoteException e) {
            logger.warn(TAG, "开启密码键盘失败，" + e.toString());
        }
        return false;
    }

    /**
     * Called by the key-loading methods after a load as well as by callers; returns false on a
     * remote failure.
     */
    @Override
    public boolean close() {
        try {
            return pinpadDev.close();
        } catch (RemoteException e) {
            logger.warn(TAG, "关闭密码键盘失败，" + e.toString());
        }
        return false;
    }
}
