/*
 * Connects the generic PIN pad device interface to a remote AIDL PIN pad obtained from a device
 * manager. One shared instance holds the remote pad handle. Both getInstance and config reselect
 * that handle as the internal or external pad, depending on the configured pad type. Key loading,
 * MAC, encryption and display calls read slot indexes from the shared config, narrow them to bytes
 * and forward them to the pad. Each turns a RemoteException into a logged false, null or
 * placeholder result. PIN entry is asynchronous: getPin stores the listener and passes the pad a
 * callback that posts numbered messages to the inherited handler.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.Build;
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
import com.dralero.smartpos.aidl.pinpad.AidlPinPad;
import com.dralero.smartpos.aidl.pinpad.MacInfo;
import com.dralero.smartpos.aidl.pinpad.PinInfo;
import com.dralero.smartpos.aidl.pinpad.PinPadInputPinCallback;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class PinPadImpl extends AbsPinPadDev {

    /**
     * Shared by all callers: getInstance creates it on first use and afterwards only swaps in the
     * new device manager, so config and isConfig carry over between calls.
     */
    private static PinPadImpl instance;

    public static PinPadImpl getInstance(AidlDeviceManager deviceManager) {
        if (instance == null) {
            instance = new PinPadImpl(deviceManager);
        } else {
            instance.deviceManager = deviceManager;
        }

        // The pad handle is looked up again on every call, so a changed pad type in the current
        // config takes effect here even without calling config; a RemoteException keeps the
        // previous handle (null on first creation) and is only printed.
        EnumPinPadType pinPadType = instance.config.getType();
        try {
            // 8197：内置密码键盘，8198：外置密码键盘
            if (EnumPinPadType.PIN_PAD_TYPE_INTERNEL.equals(pinPadType)) {
                instance.pinpadDev = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
            } else {
                instance.pinpadDev = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8198));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return instance;
    }

    private AidlPinPad pinpadDev;
    private AidlDeviceManager deviceManager;

    private PinPadImpl(AidlDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public void config(PinPadConfig config) {
        this.config = config;
        try {
            // Cleared first so a failed lookup leaves no handle to the pad of the old type;
            // isConfig then records whether the lookup succeeded.
            pinpadDev = null;
            // 根据配置的密码键盘类型重新获取设备对象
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
    public boolean loadTMK(String TMK, String tmkCheckValue) {
        return loadTMK(config.getTmkIndex(), TMK, tmkCheckValue);
    }

    @Override
    public boolean loadTMK(int index, String TMK, String tmkCheckValue) {

        // A null key returns false before the configuration check runs; a null check value is
        // simply left out of the buffer.
        if (TMK == null) {
            logger.warn(TAG, "发散主密钥失败，密钥值不能为空！");
            return false;
        }

        checkIsConfiged();

        // The decoded key bytes and then the decoded check value bytes, if any, form one buffer;
        // for example a 16-byte key with a 4-byte check value sends 20 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(HexUtils.hexStringToByte(TMK));
            if (tmkCheckValue != null) {
                baos.write(HexUtils.hexStringToByte(tmkCheckValue));
            }
        } catch (IOException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
            return false;
        }

        int tmkIndex = index;
        byte[] tmkBytes = baos.toByteArray();
        try {
            // The index is narrowed to a byte, so values above 127 wrap (200 becomes -56); the
            // pad's result is returned unchanged.
            boolean result = pinpadDev.disperseMkey(tmkBytes, (byte) tmkIndex);
            logger.info(TAG, "发散主密钥结果，" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
        }

        return false;
    }

    @Override
    public boolean loadSM4TMK(String TMK, String tmkCheckValue) {
        return loadSM4TMK(config.getTmkIndex(), TMK, tmkCheckValue);
    }

    @Override
    public boolean loadSM4TMK(int index, String TMK, String tmkCheckValue) {
        if (TMK == null) {
            logger.warn(TAG, "发散主密钥失败，密钥值不能为空！");
            return false;
        }

        checkIsConfiged();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(HexUtils.hexStringToByte(TMK));
            if (tmkCheckValue != null) {
                baos.write(HexUtils.hexStringToByte(tmkCheckValue));
            }
        } catch (IOException e) {
            logger.warn(TAG, "Load SM4 TMK failed >>> " + e.toString());
            return false;
        }

        int tmkIndex = index;
        byte[] tmkBytes = baos.toByteArray();
        try {
            // The same buffer and slot are sent with modes 1, 2 and 3 in turn; && stops at the
            // first false, so a failure at mode 1 skips modes 2 and 3 and the method returns
            // false.
            boolean result = pinpadDev.disperseSM4Mkey(1, tmkBytes, (byte) tmkIndex) &&
                    pinpadDev.disperseSM4Mkey(2, tmkBytes, (byte) tmkIndex)  &&
                    pinpadDev.disperseSM4Mkey(3, tmkBytes, (byte) tmkIndex) ;

            logger.info(TAG, "Load SM4 TMK >>> " + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "Load SM4 TMK failed >>> " + e.toString());
        }

        return false;
    }
    @Override
    public boolean loadTMK2(String TMK, String tmkCheckValue) {
        String deviceModel = android.os.Build.MODEL;
        // Internal pads on models whose name contains C960F, c960f, C960f or c960F take the plain
        // TMK download path; every other case uses the KEK-encrypted path under the configured TEK
        // index.
        if (config.getType() == EnumPinPadType.PIN_PAD_TYPE_INTERNEL &&
                (deviceModel.contains("C960F") || deviceModel.contains("c960f") || deviceModel.contains("C960f") || deviceModel.contains("c960F"))) {
            logger.warn(TAG, "960F Internal PINPAD");

            return loadTmkFor960Internal(config.getTmkIndex(), TMK, tmkCheckValue);
        }
        return loadTMK2(config.getTekIndex(), config.getTmkIndex(), TMK, tmkCheckValue);
    }

    private boolean loadTmkFor960Internal(int index, String TMK, String tmkCheckValue) {
        if (TMK == null) {
            logger.warn(TAG, "发散主密钥失败，密钥值不能为空！");
            return false;
        }

        checkIsConfiged();

        int tmkIndex = index;
        // A null check value is passed to the pad as null, not as an empty array.
        byte[] checkValueBytes = tmkCheckValue == null ? null : HexUtils.hexStringToByte(tmkCheckValue);
        try {
            boolean result = pinpadDev.downTMK(HexUtils.hexStringToByte(TMK), checkValueBytes, (byte) tmkIndex);
            logger.info(TAG, "发散主密钥结果，" + result);
            // The pad is closed once the download returns, whether it succeeded or not; a
            // RemoteException skips the close.
            close();
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
        }
        return false;
    }

    @Override
    public boolean loadTMK2(int tmk2Index, String TMK, String tmkCheckValue) {
        return loadTMK2(config.getTekIndex(), tmk2Index, TMK, tmkCheckValue);
    }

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
            // The last argument is the check value length: 4 whenever a check value is given,
            // whatever its decoded size, and 0 when it is null.
            boolean result = pinpadDev.downloadKekEncryptedMKey((byte) tekIndex, (byte) tmkIndex,
                    HexUtils.hexStringToByte(TMK), checkValueBytes,
                    checkValueBytes == null ? 0 : 4);

            logger.info(TAG, "发散主密钥结果，" + result);
            // As with the 960 path, the pad is closed after a returned result but not after a
            // RemoteException.
            close();
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散主密钥失败，" + e.toString());
        }
        return false;
    }

    @Override
    public boolean loadAUK(int index, String AUK, String aukCheckValue){
        // An AUK goes through the same KEK-encrypted download as a TMK, into slot index, under the
        // configured TEK index.
        return loadTMK2(index, AUK,aukCheckValue);
    }
    @Override
    public boolean loadTEK(String TEKCipher, String tekCheckValue) {
        return loadTEK(config.getTekIndex(), TEKCipher, tekCheckValue);
    }

    @Override
    public boolean loadTEK(int tekIndex, String TEKCipher, String tekCheckValue) {

        if (TEKCipher == null) {
            logger.warn(TAG, "发散TEK失败，密钥值不能为空！");
            return false;
        }

        checkIsConfiged();

        byte[] tekBytes = HexUtils.hexStringToByte(TEKCipher);
        byte[] tekCheckValueBytes = tekCheckValue == null ? null : HexUtils.hexStringToByte(tekCheckValue);

        try {
            // Unlike the TMK loaders, the TEK and its check value reach the pad as separate
            // arguments rather than one concatenated buffer.
            boolean result = pinpadDev.downTek((byte) tekIndex, tekBytes, tekCheckValueBytes);
            logger.info(TAG, "发散TEK结果：" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散TEK失败，" + e.toString());
        }
        return false;
    }

    @Override
    public boolean loadKEK(String kekCipher) {

        if (kekCipher == null) {
            logger.warn(TAG, "发散KEK失败，密钥值不能为空！");
            return false;
        }

        checkIsConfiged();

        try {
            // The KEK is sent with no slot index or check value, and unlike the TMK and work key
            // loads the pad is not closed afterwards.
            boolean result = pinpadDev.downKEY(HexUtils.hexStringToByte(kekCipher));
            logger.info(TAG, "发散KEK结果：" + result);
            return result;
        } catch (RemoteException e) {
            e.printStackTrace();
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
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(HexUtils.hexStringToByte(workKeyValue));
            if (workKeyCheckValue != null) {
                baos.write(HexUtils.hexStringToByte(workKeyCheckValue));
            }
        } catch (IOException e) {
            logger.warn(TAG, "发散工作密钥失败，" + e.toString());
            return false;
        }

        // Work keys are always dispersed under the configured TMK slot; no caller-given TMK index
        // is used here.
        int tmkIndex = config.getTmkIndex();

        int workKeyIndex = 0;
        // The plain and SM4 variants of each key type share one configured slot; any other key
        // type keeps slot 0.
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

        byte[] workKeyBytes = baos.toByteArray();

        try {
            // The key type's cpay value tells the pad which kind of work key the buffer holds; the
            // pad is closed after a returned result, before logging.
            boolean result = pinpadDev.disperseWkey((byte) keyType.getCpayValue(), workKeyBytes, (byte) tmkIndex, (byte) workKeyIndex);
            close();
            logger.info(TAG, "发散工作密钥" + keyType + "结果，" + result);
            return result;
        } catch (RemoteException e) {
            logger.warn(TAG, "发散工作密钥失败，" + e.toString());
        }

        return false;
    }

    @Override
    public String getMac(EnumMacType mactype, String macBlock, byte[] random) {
        if (mactype == null || macBlock == null) {
            logger.warn(TAG, "mac计算失败，算法类型和MacBlock不能为空");
            return null;
        }

        checkIsConfiged();
        byte makIndex = (byte) config.getMakIndex();
        byte model_mac = (byte) mactype.getCpayValue();
        // Mode 0x80 is used when no random bytes are given and 0x81 when they are; the random
        // bytes travel as a hex string, or as an empty string when absent.
        byte model = random == null ? (byte) 0x80 : (byte) 0x81;
        String random_ = random == null ? "" : HexUtils.bytesToHexString(random);

        MacInfo info = new MacInfo(makIndex, model_mac, model, macBlock, random_);

        try {
            byte[] result = pinpadDev.getMac(info);
            // A null result from the pad yields an empty string, while bad arguments or a
            // RemoteException yield null, so callers can tell the two apart.
            return result == null ? "" : HexUtils.bytesToHexString(result);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取MAC计算结果失败，" + e.toString());
        }

        return null;
    }

    @Override
    public String getMac(EnumMacType mactype, String macBlock, boolean isSM4Key) {
        if (mactype == null || macBlock == null) {
            logger.warn(TAG, "mac计算失败，算法类型和MacBlock不能为空");
            return null;
        }

        checkIsConfiged();
        byte makIndex = (byte) config.getMakIndex();
        byte model_mac = (byte) mactype.getCpayValue();
        // (byte)-128 has the same bit pattern as 0x80, so a non-SM4 request matches the no-random
        // mode of the other overload; SM4 keys use mode 0.
        byte model = isSM4Key ? (byte)0 : (byte)-128;
        String random_ = "";

        MacInfo info = new MacInfo(makIndex, model_mac, model, macBlock, random_);

        try {
            byte[] result = pinpadDev.getMac(info);
            return result == null ? "" : HexUtils.bytesToHexString(result);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取MAC计算结果失败，" + e.toString());
        }

        return null;
    }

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

    @Override
    public byte[] encryData(EnumDataEncryMode mode, byte[] random, String data) {
        return encryData(config.getTdkIndex(), mode, random, data);
    }

    @Override
    public byte[] encryData(int index, EnumDataEncryMode mode, byte[] random, String data) {
        checkIsConfiged();
        // The flag is 1 when random bytes are given and 0 otherwise; SM4 mode replaces it with the
        // mode's cpay value, so for SM4 the flag no longer reflects whether random is present.
        byte isRandom = random == null ? (byte) 0 : (byte) 1;
        if (mode == EnumDataEncryMode.SM4)
            isRandom = (byte) mode.getCpayValue();
        try {
            // The data string is hex-decoded before sending and encrypted under slot index.
            byte[] result = pinpadDev.enCryptData(isRandom, (byte) index, random, HexUtils.hexStringToByte(data));
            if (result == null) {
                logger.warn(TAG, "加密数据失败");
            } else {
                logger.info(TAG, "加密数据成功");
            }
            // On a null result, and after a RemoteException, a one-byte array holding 0 is
            // returned instead of null, so a null check will not detect failure.
            return result == null ? new byte[1] : result;
        } catch (RemoteException e) {
            logger.warn(TAG, "加密数据失败，" + e.toString());
        }
        return new byte[1];
    }

    @Override
    public void cancelGetPin() {
        try {
            // Neither cancel nor confirm runs the configuration check; a RemoteException is only
            // logged.
            pinpadDev.stopGetPin();
        } catch (RemoteException e) {
            logger.warn(TAG, "取消pin输入失败，" + e.toString());
        }
    }

    @Override
    public boolean display(String line1, String line2) {

        // Internal pads are rejected before the configuration check, so this returns false for
        // them even when unconfigured.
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

        // The listener is stored before the remote request starts, ahead of any callback posting
        // to the handler.
        setListener(listener);

        byte pikIndex = (byte) config.getPikIndex();
        // Login model is 1 when the params carry random bytes and 0 otherwise; the same bytes are
        // sent below as a hex string, or null.
        byte loginModel = params.getRandom() == null ? (byte) 0 : (byte) 1;

        String panBlock = params.getPan();

        // A missing or short PAN is only logged; the request still goes ahead with it.
        if (TextUtils.isEmpty(panBlock) || panBlock.length() < 13) {
            logger.warn(TAG, "PanBlock = " + panBlock + "，此卡号非法！");
        }

        String amount = params.getAmount();
        int minLen = config.getMinLen();
        int maxLen = config.getMaxLen();
        String random = params.getRandom() == null ? null : HexUtils.bytesToHexString(params.getRandom());
        byte pinKey = (byte) params.getMode().getCpayValue();

        // openCardDev is 0 only for a null PAN, so an empty PAN still gives 1; cipherAmount is 0
        // only when exactly one input attempt is asked for, so inputTimes 2 gives 1.
        byte openCardDev = panBlock == null ? (byte) 0 : (byte) 1;
        byte cipherAmount = params.getInputTimes() == 1 ? (byte) 0 : (byte) 1;

        boolean showInputBox = params.isShowInputbox();

        PinInfo pinInfo = new PinInfo(pikIndex, loginModel, panBlock, amount, minLen, maxLen,
                random, pinKey, openCardDev, cipherAmount);
        // wMode 1 selects SM4 PIN encryption and 0 the default mode; the input box, cancel-by-key
        // and beep flags are copied straight from params.
        if (params.isUseSM4()) {
            pinInfo.setwMode((byte) 1);
        } else {
            pinInfo.setwMode((byte) 0);
        }
        pinInfo.setShowInputBox(showInputBox);
        pinInfo.setCanclable(params.isCancelByPressKey());
        pinInfo.isBeep(params.isBeep());
        // Each callback only logs and posts a message to the handler: 257 with the current digit
        // count, 258 cancel, 259 exception, 260 with the PIN block, 261 timeout, 262 with error
        // code and text; the listener is never called directly here.
        PinPadInputPinCallback callback = new PinPadInputPinCallback.Stub() {

            @Override
            public void onReadingPin(int currentLength, String activeButton) throws RemoteException {
                BaseInterface.logger.info(IPinPadDev.TAG, "正在读取PIN输入，当前长度" + currentLength);
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 257,
                        MessageSender.KEY_PIN_LENGTH, currentLength);
            }

            @Override
            public void onReadPinCancel() throws RemoteException {
                BaseInterface.logger.info(IPinPadDev.TAG, "取消读PIN");
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 258);
            }

            @Override
            public void onReadPinException() throws RemoteException {
                BaseInterface.logger.warn(IPinPadDev.TAG, "读PIN异常");
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 259);
            }

            @Override
            public void onReadPinSuccess(byte[] pinBlock) throws RemoteException {
                BaseInterface.logger.info(IPinPadDev.TAG, "读PIN成功");
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 260,
                        MessageSender.KEY_PIN_BLOCK, pinBlock);
            }

            @Override
            public void onReadPinTimeout() throws RemoteException {
                BaseInterface.logger.warn(IPinPadDev.TAG, "获取PIN输入超时");
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 261);
            }

            @Override
            public void onError(int code, String message) throws RemoteException {
                BaseInterface.logger.warn(IPinPadDev.TAG, "获取PIN输入时错误，错误码：" + code + "错误信息：" + message);
                MessageSender.sendMessage(PinPadImpl.this.getHandler(), 262, code, message);
            }
        };

        // A positive timeout selects the timed request; zero or a negative value uses the untimed
        // one.
        if (params.getTimeout() > 0) {
            try {
                pinpadDev.getPinWithTime(pinInfo, callback, params.getTimeout());
            } catch (RemoteException e) {
                logger.warn(TAG, "执行PIN输入失败，" + e.toString());
                // A failed remote start is posted as 259, the same code as onReadPinException, so
                // the handler sees one exception path for both.
                MessageSender.sendMessage(getHandler(), 259);
            }
        } else {
            try {
                pinpadDev.getPin(pinInfo, callback);
            } catch (RemoteException e) {
                logger.warn(TAG, "执行PIN输入失败，" + e.toString());
                MessageSender.sendMessage(getHandler(), 259);
            }
        }
    }

    @Override
    public void confirmPin() {
        try {
            pinpadDev.confirmGetPin();
        } catch (RemoteException e) {
            logger.warn(TAG, "手动确认PIN输入失败，" + e.toString());
        }
    }

    @Override
    public boolean open(int rate) {
        try {
            // The rate is passed to the pad unchanged; open does not run the configuration check.
            boolean r = pinpadDev.open(rate);
            logger.info(TAG, "正在开启密码键盘：" + rate + "==>" + r);
            return r;
        } catch (RemoteException e) {
            logger.warn(TAG, "开启密码键盘失败，" + e.toString());
        }
        return false;
    }

    @Override
    public boolean close() {
        try {
            // close is also called internally after TMK downloads and work key loads, so the pad
            // is closed once those calls return.
            return pinpadDev.close();
        } catch (RemoteException e) {
            logger.warn(TAG, "关闭密码键盘失败，" + e.toString());
        }
        return false;
    }

    @Override
    public byte[] getHardWareSN(){
        try {
            // These last two calls skip the configuration check and, on a RemoteException, print
            // it and return null.
            byte[] sn = pinpadDev.getHardWareSN();
            return sn;
        }catch (RemoteException e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] getMacForSNK(String clearAccount, String PanSn){
        try {
            byte[] mac = pinpadDev.getMacForSNK(clearAccount, PanSn);
            return mac;
        }catch (RemoteException e){
            e.printStackTrace();
            return null;
        }
    }
}
