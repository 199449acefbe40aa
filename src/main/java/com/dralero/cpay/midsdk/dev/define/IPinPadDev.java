/*
 * Contract for a PIN pad device. Keys are loaded through several families (TMK, SM4 TMK, TMK2,
 * AUK, TEK, KEK and work keys), and most loaders take a key string with a check value. Overloads
 * that add int type or flag arguments select a variant of the same operation. Loaded keys serve
 * MAC calculation and data encryption, with an optional KSN. PIN entry starts with getPin and
 * reports through PinListener; cancelGetPin and confirmPin act on an entry in progress.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.pinpad.EnumDataEncryMode;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumWorkKeyType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinListener;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinParams;

/**
 * <pre>
 *     desc   : 密码键盘
 * </pre>
 */
public interface IPinPadDev extends BaseInterface {
    final String TAG = IPinPadDev.class.getSimpleName();

    /**
     * These codes 0x101 to 0x106 reuse values from other device interfaces, such as ICardReaderDev
     * and IPrinterDev, so a receiver must know which device sent a code before reading it.
     */
    int MSG_READING_PIN                 = 0x00000101;
    int MSG_CANCEL                      = 0x00000102;
    int MSG_EXCEPTION                   = 0x00000103;
    int MSG_SUCCESS                     = 0x00000104;
    int MSG_TIMEOUT                     = 0x00000105;
    int MSG_ERROR                       = 0x00000106;

    /**
     * 配置密码键盘
     * @param config PinPadConfig
     */
    void config(PinPadConfig config);

    boolean loadTMK(String messageKey, String checkValue);

    boolean loadTMK(int type, String messageKey, String checkValue);

    boolean loadSM4TMK(String messageKey, String checkValue);

    boolean loadSM4TMK(int type, String messageKey, String checkValue);

    boolean loadTMK2(String messageKey, String checkValue);

    boolean loadTMK2(int type, String messageKey, String checkValue);

    boolean loadTMK2(int flag, int type, String messageKey, String checkValue);

    boolean loadAUK(int type, String messageKey, String checkValue);

    boolean loadTEK(String messageKey, String checkValue);

    boolean loadTEK(int type, String messageKey, String checkValue);

    boolean loadKEK(String messageKey);

    boolean loadWorkKey(EnumWorkKeyType keyType, String messageKey, String checkValue);

    String getMac(EnumMacType macAlg, String messageKey, byte[] data);

    String getMac(EnumMacType macAlg, String data, boolean isEncrypt);

    byte[] getRandom();

    byte[] encryData(EnumDataEncryMode dataEncryMode, byte[] data, String ksn);

    byte[] encryData(int type, EnumDataEncryMode dataEncryMode, byte[] data, String ksn);

    void cancelGetPin();

    boolean display(String line1, String line2);

    void getPin(PinParams pinParams, PinListener listener);

    void confirmPin();

    boolean open(int port);

    boolean close();

    byte[] getHardWareSN();

    byte[] getMacForSNK(String key, String messageKey);
}
