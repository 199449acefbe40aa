/*
 * A base for PIN pads that passes PIN entry events to a PinListener on the main thread and gives
 * defaults for optional key and MAC operations. A subclass registers the listener with
 * setListener, then posts ids 257 to 262 to getHandler(). The handler forwards progress, and on
 * any final outcome it clears the listener, so one entry gets one closing callback. The
 * constructor needs a non-null DeviceFactory context, because building the Handler reads its main
 * looper.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinListener;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;

public abstract class AbsPinPadDev implements IPinPadDev {

    /* 远程连接使用Handler，返回主线程 */
    private Handler handler;
    /* 自定义监听器 */
    private PinListener listener;

    /**
     * Starts false. While it stays false, checkIsConfiged logs that default parameters are in use.
     */
    protected boolean isConfig;
    protected PinPadConfig config;

    /**
     * Returns the same config instance the device uses, not a copy.
     */
    public PinPadConfig getConfig() {
        return config;
    }

    protected AbsPinPadDev() {
        // 创建PinPadConfig实例
        config = new PinPadConfig();

        // 初始化Handler
        initHandler();
    }

    /**
     * Handler 处理信息
     */
    private void initHandler() {
        // getContext() is dereferenced directly here, so building a PIN pad with a null context
        // throws.
        handler = new Handler(DeviceFactory.getContext().getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                int msgId = msg.what;
                Bundle data = msg.getData();
                // Read once for each message. The setListener(null) calls below do not touch this
                // local copy, so the final callback still reaches the listener that was set.
                PinListener _listener = getListener();
                switch (msgId) {
                    // A progress event. The listener stays set, and pinLen is the value sent under
                    // KEY_PIN_LENGTH, or 0 if that key is missing.
                    case 257: // 输入密码中
                        int pinLen = (data == null ? 0 : data.getInt(MessageSender.KEY_PIN_LENGTH));
                        if (_listener != null) {
                            _listener.onReadingPin(pinLen);
                        }
                        break;
                    case 258: // 取消输入
                        setListener(null);
                        if (_listener != null) {
                            _listener.onCanceled();
                        }
                        break;
                    // A plain failure carries no details, so it reaches onError as ERR_UNKNOWN
                    // (-1) with a fixed text.
                    case 259: // 输入失败
                        setListener(null);
                        if (_listener != null) {
                            _listener.onError(ErrorCode.ERR_UNKNOWN, "未知异常");
                        }
                        break;
                    case 260: // 输入完成
                        setListener(null);
                        // The PIN block is read back as a Serializable byte array, which matches
                        // MessageSender's Serializable overload. A missing key passes null to
                        // onConfirm.
                        byte[] pinBlock = (data == null ? null : (byte[]) data
                                .getSerializable(MessageSender.KEY_PIN_BLOCK));
                        if (_listener != null) {
                            _listener.onConfirm(pinBlock);
                        }
                        break;
                    case 261: // 输入超时
                        setListener(null);
                        if (_listener != null) {
                            _listener.onTimeout();
                        }
                        break;
                    case 262: // 发生错误
                        // If the Bundle lacks KEY_ERROR_CODE, getInt returns 0, not ERR_UNKNOWN.
                        int errorCode = (data == null ? ErrorCode.ERR_UNKNOWN : data
                                .getInt(MessageSender.KEY_ERROR_CODE));
                        String errorInfo = (data == null ? "" : data.getString(MessageSender.KEY_ERROR_INFO));
                        setListener(null);
                        if (_listener != null) {
                            _listener.onError(errorCode, errorInfo);
                        }
                        break;

                    default:
                        break;
                }
            }

        };
    }

    protected PinListener getListener() {
        return listener;
    }

    protected void setListener(PinListener listener) {
        this.listener = listener;
    }

    protected Handler getHandler() {
        return handler;
    }

    /**
     * Opens the device at the config's baud rate on every call, then only warns when defaults are
     * in use; it never stops the operation.
     */
    protected void checkIsConfiged() {
        this.open(config.getBaudRate());
        if (!isConfig) {
            logger.warn(TAG, "Default pin pad params >>> " + config.toString());
        }
    }

    /**
     * Default for an optional feature: the serial number and the SNK MAC return null, and SM4 key
     * loading and getMac return false or null. A subclass that supports these must override them.
     */
    @Override
    public byte[] getHardWareSN() {
        return null;
    }

    @Override
    public byte[] getMacForSNK(String data, String random) {
        return null;
    }

    @Override
    public boolean loadSM4TMK(String keyValue, String checkValue) {
        logger.warn(TAG, "loadSM4TMK unsupported");
        return false;
    }

    @Override
    public boolean loadSM4TMK(int index, String keyValue, String checkValue) {
        logger.warn(TAG, "loadSM4TMK unsupported");
        return false;
    }

    @Override
    public String getMac(EnumMacType type, String data, boolean useSM4) {
        logger.warn(TAG, "getMac unsupported");
        return null;
    }



}
