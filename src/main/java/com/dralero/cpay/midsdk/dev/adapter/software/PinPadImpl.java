/*
 * Drives a PIN pad through a remote AidlPinPad binding: it loads keys, computes MACs, encrypts
 * data, reads a PIN and drives an external pad's display. getInstance and config pick device 8197
 * for the internal pad type and 8198 for any other type, and every later call goes through that
 * pinpadDev handle. Key loading passes hex strings converted to bytes, with indexes narrowed to a
 * byte. loadTMK2 and loadWorkKey wrap the device call in open and close. getPin runs on a new
 * thread and turns device callbacks into handler messages for the listener.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.os.RemoteException;
import android.text.TextUtils;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsPinPadDev;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumDataEncryMode;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumPinPadType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumWorkKeyType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinListener;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinParams;
import com.dralero.device.emulator.pinpad.AidlPinPad;
import com.dralero.device.emulator.pinpad.MacInfo;
import com.dralero.device.emulator.pinpad.PinInfo;
import com.dralero.device.emulator.pinpad.PinPadInputPinCallback;
import com.dralero.device.emulator.sys.AidlDeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A single shared instance; pinpadDev and deviceManager are replaced in place, so every holder of
 * the instance sees the latest binding.
 */
public class PinPadImpl extends AbsPinPadDev {

    //单例句柄
    private static PinPadImpl        instance;
    // 获取设备管理者，方便重新获取不同的密码键盘设备接口
    private        AidlDeviceManager deviceManager;

    /**
     * 获取单例静态方法
     *
     * @return 单例句柄
     */
    public static PinPadImpl getInstance(AidlDeviceManager deviceManager) {
        // The first call builds the instance, and later calls only swap in the new manager. The
        // device is re-fetched on every call, using the type from the config already held.
        if (instance == null) {
            instance = new PinPadImpl(deviceManager);
        } else {
            instance.deviceManager = deviceManager;
        }

        EnumPinPadType type = instance.config.getType();
        try {
            if (EnumPinPadType.PIN_PAD_TYPE_INTERNEL.equals(type)) {
                instance.pinpadDev = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
            } else {
                instance.pinpadDev = AidlPinPad
                        .Stub.asInterface(deviceManager.getDevice(8198));
            }
        } catch (RemoteException e) {
            // On a remote failure the previous pinpadDev is kept, or it stays null on the first
            // call, and the instance is still returned.
            e.printStackTrace();
        }
        return instance;
    }

    //AidlPinPad接口
    private AidlPinPad pinpadDev;

    /**
     * Private, so instances come only from getInstance.
     */
    private PinPadImpl(AidlDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public void config(PinPadConfig config) {
        this.config = config;
        try {
            // Cleared before rebinding, so if getDevice throws, pinpadDev stays null and isConfig
            // is false.
            pinpadDev = null;
            if (EnumPinPadType.PIN_PAD_TYPE_INTERNEL.equals(config.getType())) {
                pinpadDev = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
            } else {
                pinpadDev = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8198));
            }
            isConfig = true;
        } catch (RemoteException e) {
            isConfig = false;
            logger.warn(TAG, "初始化密码键盘配置时，发生异常，" + e.toString());
        }
    }

    @Override
    public boolean loadTMK(String keyValue, String checkValue) {
        // Uses the configured TMK index; the explicit-index overload does the work.
        return loadTMK(config.getTmkIndex(), keyValue, checkValue);
    }

    @Override
    public boolean loadTMK(int index, String keyValue, String checkValue) {
        if (keyValue == null) {
            logger.warn(TAG, "发散主密钥失败，密钥值不能为空！");
            return false;
        }
        checkIsConfiged();
        // The key bytes and the optional check bytes are joined into one array before they are
        // sent.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(HexUtils.hexStringToByte(keyValue));
            if (checkValue != null) {
                baos.write(HexUtils.hexStringToByte(checkValue));
            }
        } catch (IOException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
            return false;
        }
        int tmkIndex = index;
        // For example, key "0011" with check "AB" gives the bytes 00 11 AB, and index 300 is sent
        // as byte 44, because the cast keeps only the low 8 bits.
        byte[] key = baos.toByteArray();

        try {
            // Unlike loadTMK2, this call is not wrapped in open and close.
            boolean result = pinpadDev.disperseMkey(key, (byte) tmkIndex);
            logger.info(TAG, "发散主密钥结果，" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
            return false;
        }
    }

    @Override
    public boolean loadTMK2(String keyValue, String checkValue) {
        // Both indexes come from the config; in the three-argument overload the caller's index is
        // the TMK index and the TEK index still comes from the config.
        return loadTMK2(config.getTekIndex(), config.getTmkIndex(), keyValue, checkValue);
    }

    @Override
    public boolean loadTMK2(int index, String keyValue, String checkValue) {
        return loadTMK2(config.getTekIndex(), index, keyValue, checkValue);
    }

    @Override
    public boolean loadTMK2(int tekIndex, int tmkIndex, String keyValue, String checkValue) {
        if (keyValue == null) {
            logger.warn(TAG, "发散主密钥失败，密钥值不能为空！");
            return false;
        }
        checkIsConfiged();

        logger.info(TAG, "TEK index：" + tekIndex + "==>TMK index：" + tmkIndex);
        // The check value stays a separate argument here, not joined to the key as loadTMK does.
        byte[] check = checkValue == null ? null : HexUtils.hexStringToByte(checkValue);

        try {

            // EXTERNAL_40 is opened at 115200 baud and every other type at 9600; close() runs after
            // the download call, whether it returns or fails.
            if (EnumPinPadType.EXTERNAL_40.equals(config.getType())) {
                open(115200);
            } else {
                open(9600);
            }
            // The last argument is 4 when a check value is given and 0 when none is.
            boolean result = pinpadDev.downloadKekEncryptedMKey((byte) tekIndex, (byte) tmkIndex,
                    HexUtils.hexStringToByte(keyValue), check, check == null ? 0 : 4);
            logger.info(TAG, "发散主密钥结果，" + result);
            close();
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
            close();
            return false;
        }
    }

    @Override
    public boolean loadAUK(int index, String keyValue, String checkValue) {
        // Loads the key as a TEK-encrypted master key at the given TMK index, using the configured
        // TEK index.
        return loadTMK2(index, keyValue, checkValue);
    }

    @Override
    public boolean loadTEK(String keyValue, String checkValue) {
        return loadTEK(config.getTekIndex(), keyValue, checkValue);
    }

    @Override
    public boolean loadTEK(int index, String keyValue, String checkValue) {
        if (keyValue == null) {
            logger.warn(TAG, "发散TEK失败，密钥值不能为空！");
            return false;
        }
        byte[] key = HexUtils.hexStringToByte(keyValue);
        byte[] check = checkValue == null ? null : HexUtils.hexStringToByte(checkValue);

        try {
            boolean result = pinpadDev.downTek((byte) index, key, check);
            logger.info(TAG, "发散TEK结果：" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散TEK失败，" + e.toString());
            return false;
        }
    }

    @Override
    public boolean loadKEK(String keyValue) {
        if (keyValue == null) {
            logger.warn(TAG, "发散KEK失败，密钥值不能为空！");
            return false;
        }

        try {
            // Only the key bytes are sent, with no index or check value.
            boolean result = pinpadDev.downKEY(HexUtils.hexStringToByte(keyValue));
            logger.info(TAG, "发散KEK结果：" + result);
            return result;
        } catch (RemoteException e) {
            e.printStackTrace();
            logger.warn(TAG, "发散TEK失败，" + e.toString());
            return false;
        }
    }

    @Override
    public boolean loadWorkKey(EnumWorkKeyType type, String keyValue, String checkValue) {
        if (type == null || keyValue == null) {
            logger.warn(TAG, "发散工作密钥失败，请指定工作密钥类型和密钥值");
            return false;
        }
        checkIsConfiged();
        // The key and the optional check are joined as in loadTMK before they are sent.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(HexUtils.hexStringToByte(keyValue));
            if (checkValue != null) {
                baos.write(HexUtils.hexStringToByte(checkValue));
            }
        } catch (IOException e) {
            logger.warn(TAG, "发散工作密钥失败，" + e.toString());
            return false;
        }

        int tmkIndex = config.getTmkIndex();
        // Stays 0 for any type other than TDK, PIK or MAK. For example, PIK with pikIndex 2 and
        // tmkIndex 1 calls disperseWkey(PIK's cpay value, bytes, 1, 2).
        int index = 0;
        switch (type) {
            case TDK:
                index = config.getTdkIndex();
                break;
            case PIK:
                index = config.getPikIndex();
                break;
            case MAK:
                index = config.getMakIndex();
                break;
            default:
                break;
        }

        byte[] value = baos.toByteArray();
        try {
            if (EnumPinPadType.EXTERNAL_40.equals(config.getType())) {
                open(115200);
            } else {
                open(9600);
            }
            boolean result = pinpadDev.disperseWkey((byte) type.getCpayValue(), value, (byte) tmkIndex, (byte) index);
            // close runs on both the success path and the RemoteException path, so the pad is not
            // left open after either outcome.
            close();
            logger.info(TAG, "发散工作密钥" + type + "结果，" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散工作密钥失败，" + e.toString());
            close();
            return false;
        }
    }

    @Override
    public String getMac(EnumMacType type, String data, byte[] random) {
        if (type == null || data == null) {
            logger.warn(TAG, "mac计算失败，算法类型和MacBlock不能为空");
            return null;
        }
        checkIsConfiged();
        // 获取配置的mac索引值

        byte index = (byte) config.getMakIndex();
        logger.info(TAG, "called getMac, the mak index is " + index);
        byte methodType = (byte) type.getCpayValue();
        // Mode 0x80 means no random and 0x81 means a random was supplied; the random is sent as a
        // hex string, or "" when absent.
        byte mode = random == null ? (byte) 0x80 : (byte) 0x81;
        String ran = random == null ? "" : HexUtils.bytesToHexString(random);
        MacInfo macInfo = new MacInfo(index, methodType, mode, data, ran);
        byte[] macResult = null;
        try {
            macResult = pinpadDev.getMac(macInfo);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取MAC计算结果失败，" + e.toString());
            return null;
        }
        // Returns null for bad input or a remote failure, "" when the device returns no MAC, and
        // otherwise the MAC as hex.
        return macResult == null ? "" : HexUtils.bytesToHexString(macResult);
    }

    @Override
    public byte[] getRandom() {
        try {
            // The device's bytes are returned as given; null is returned only on a remote failure.
            return pinpadDev.getRandom();
        } catch (RemoteException e) {
            logger.warn(TAG, "获取随机数失败，" + e.toString());
            return null;
        }
    }

    @Override
    public byte[] encryData(EnumDataEncryMode mode, byte[] random, String data) {
        return encryData(config.getTdkIndex(), mode, random, data);
    }

    @Override
    public byte[] encryData(int index, EnumDataEncryMode mode, byte[] random, String data) {
        checkIsConfiged();
        // The flag is 0x00 with no random and 0x01 with one; the random array is passed through
        // either way.
        byte randomFlag = random == null ? (byte) 0x00 : (byte) 0x01;
        byte[] result = null;
        try {
            result = pinpadDev.enCryptData(randomFlag, (byte) index, random, HexUtils.hexStringToByte(data));
            if (result == null) {
                logger.warn(TAG, "加密数据失败");
            } else {
                logger.info(TAG, "加密数据成功");
            }
            // A null device result and a remote failure both return a one-byte array holding 0,
            // never null.
            return result == null ? new byte[1] : result;
        } catch (RemoteException e) {
            logger.warn(TAG, "加密数据失败，" + e.toString());
            return new byte[1];
        }
    }

    @Override
    public void cancelGetPin() {
        try {
            // Errors are only logged; the caller gets no signal that cancelling failed.
            pinpadDev.stopGetPin();
        } catch (RemoteException e) {
            logger.warn(TAG, "取消pin输入失败，" + e.toString());
        }
    }

    @Override
    public boolean display(String line1, String line2) {
        // Only the internal pad is refused, without calling the device.
        if (EnumPinPadType.PIN_PAD_TYPE_INTERNEL.equals(config.getType())) {
            logger.warn(TAG, "非外置密码键盘不支持显示内容");
            return false;
        }
        try {
            boolean result = pinpadDev.display(line1, line2);
            logger.info(TAG, "外置密码键盘显示结果，" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "外置密码键盘显示失败，" + e.toString());
            return false;
        }
    }

    @Override
    public void getPin(final PinParams params, final PinListener listener) {
        // Returns without calling the listener when either argument is null.
        if (params == null || listener == null) {
            logger.warn(TAG, "获取PIN输入的参数和监听器不能为空！");
            return;
        }
        checkIsConfiged();
        // The listener is stored before the thread starts, so the handler messages sent from the
        // callbacks can reach it.
        setListener(listener);
        // Each call starts its own thread, so the blocking remote getPin does not run on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte index = (byte) config.getPikIndex();
                byte inputMode = params.getRandom() == null ? (byte) 0 : (byte) 0x01;
                String panBlock = params.getPan();
                // A PAN that is empty or shorter than 13 characters is logged masked and replaced
                // by a fixed 13-digit value, so the device always receives a PAN of at least 13
                // characters.
                if (TextUtils.isEmpty(panBlock) || panBlock.length() < 13) {
                    BaseInterface.logger.warn(TAG, "PanBlock = "+maskPan(panBlock)+"，此卡号非法！");
                    panBlock = "1234567890123";
                }
                String amount = params.getAmount();
                int minLen = config.getMinLen();
                int maxLen = config.getMaxLen();
                String random = params.getRandom() == null ? null : HexUtils.bytesToHexString(params.getRandom());
                byte encryMode = (byte) params.getMode().getCpayValue();
                byte needCard = panBlock == null ? (byte) 0x00 : (byte) 0x01;
                // Sends 0x00 when exactly one input is requested and 0x01 for any other count,
                // including 0.
                byte inputTimes = params.getInputTimes() == 1 ? (byte) 0x00 : (byte) 0x01;

                PinInfo info = new PinInfo(index, inputMode, panBlock
                        , amount, minLen, maxLen, random, encryMode, needCard, inputTimes);
                info.setCanclable(params.isCancelByPressKey());
                BaseInterface.logger.info(TAG, "index = " + index + "  inputMode = " + inputMode + "  pan = " + maskPan(panBlock) + "  amount = " + amount
                        + "  minlen = " + minLen + "  maxLen = " + maxLen + "  random = " + random
                        + "  encryMode = " + encryMode + "  needCard = " + needCard + "  inputTimes = " + inputTimes);
                // Each device event becomes a handler message: 257 carries the current length, 258
                // is cancel, 259 is exception, 260 carries the PIN block, 261 is timeout, and 262
                // carries the error code and message.
                PinPadInputPinCallback callback = new PinPadInputPinCallback.Stub() {
                    @Override
                    public void onReadingPin(int length, String message) throws RemoteException {
                        BaseInterface.logger.info(TAG, "正在读取PIN输入，当前长度" + length);
                        MessageSender.sendMessage(getHandler(), 257, MessageSender.KEY_PIN_LENGTH, length);
                    }

                    @Override
                    public void onReadPinCancel() throws RemoteException {
                        BaseInterface.logger.info(TAG, "取消读PIN");
                        MessageSender.sendMessage(getHandler(), 258);
                    }

                    @Override
                    public void onReadPinException() throws RemoteException {
                        BaseInterface.logger.warn(TAG, "读PIN异常");
                        MessageSender.sendMessage(getHandler(), 259);
                    }

                    @Override
                    public void onReadPinSuccess(byte[] bytes) throws RemoteException {
                        BaseInterface.logger.info(TAG, "读PIN成功");
                        MessageSender.sendMessage(getHandler(), 260, MessageSender.KEY_PIN_BLOCK, bytes);
                    }

                    @Override
                    public void onReadPinTimeout() throws RemoteException {
                        BaseInterface.logger.warn(TAG, "获取PIN输入超时");
                        MessageSender.sendMessage(getHandler(), 261);
                    }

                    @Override
                    public void onError(int code, String message) throws RemoteException {
                        BaseInterface.logger.warn(TAG, "获取PIN输入时错误，错误码：" + code + "错误信息：" + message);
                        MessageSender.sendMessage(getHandler(), 262, code, message);
                    }
                };

                try {
                    //获取密码
                    pinpadDev.getPin(info, callback);
                } catch (RemoteException e) {
                    BaseInterface.logger.warn(TAG, "执行PIN输入失败，" + e.toString());
                    // A failed remote call is reported with the same message as a device-side read
                    // exception (259), so the listener sees both the same way.
                    MessageSender.sendMessage(getHandler(), 259);
                }
            }
        }).start();

    }

    /**
     * Keeps the last four characters only when the PAN is longer than four and masks all of a
     * shorter one. For example, "6222021234567890" (16 characters) becomes twelve stars plus
     * "7890", "1234" becomes "****", and "" stays "".
     */
    private static String maskPan(String pan) {
        if (pan == null) {
            return null;
        }
        int visible = pan.length() > 4 ? 4 : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pan.length() - visible; i++) {
            sb.append('*');
        }
        sb.append(pan.substring(pan.length() - visible));
        return sb.toString();
    }

    @Override
    public void confirmPin() {
        try {
            // Asks the device to accept the PIN entered so far; a failure is only logged.
            pinpadDev.confirmGetPin();
        } catch (RemoteException e) {
            logger.warn(TAG, "手动确认PIN输入失败，" + e.toString());
        }
    }

    @Override
    public boolean open(int rate) {
        try {
            // Returns the device's result, or false on a remote failure. loadTMK2 and loadWorkKey
            // pass 115200 for EXTERNAL_40 and 9600 for any other type.
            return pinpadDev.open(rate);
        } catch (RemoteException e) {
            logger.warn(TAG, "开启密码键盘失败，" + e.toString());
            return false;
        }
    }

    @Override
    public boolean close() {
        try {
            // Returns the device's result, or false on a remote failure; the callers ignore this
            // value.
            return pinpadDev.close();
        } catch (RemoteException e) {
            logger.warn(TAG, "关闭密码键盘失败，" + e.toString());
            return false;
        }
    }
}
