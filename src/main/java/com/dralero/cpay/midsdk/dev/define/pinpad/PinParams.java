/*
 * Carries the options for one PIN entry as mutable fields with defaults: online PIN, one attempt,
 * MODE_0 encryption, no SM4, cancel by screen tap and beep on, no input box, and timeout -1.
 * Setters store values as given with no null or range checks, so type and mode can become null,
 * unlike PinPadConfig.setType. toString lists every field.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

import java.util.Arrays;

/**
 * desc   : pin参数.
 */

public class PinParams {

    /** pin输入类型. */
    private EnumPinType type = EnumPinType.ONLINE_PIN;

    /**
     * Null until setRandom is called; the setter keeps the array reference passed in, so later
     * changes to that array show through getRandom.
     */
    private byte[] random ;       // 随机数

    /**
     * Defaults to 1; any int is accepted, including 0 or negative values.
     */
    private int inputTimes = 1;         // 可输入次数

    private boolean isRandomKeyboard = false;  // 是否使用随机密码键盘

    private boolean useSM4 = false;

    /**
     * pan and amount start null while tips starts empty, so readers must handle a null pan or
     * amount.
     */
    private String pan;

    private String tips = "";

    private EnumEncryMode mode = EnumEncryMode.MODE_0;

    private String amount; // 金额

    /** 键盘是否可通过点击屏幕退出. */
    private boolean cancelByPressKey = true;

    /** 是否显示默认输入框提示框. */
    private boolean showInputbox = false;

    /**是否打开蜂鸣器**/
    private boolean beep = true;

    /**超时时间*/
    private int timeout = -1;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getInputTimes() {
        return inputTimes;
    }

    public void setInputTimes(int inputTimes) {
        this.inputTimes = inputTimes;
    }

    public EnumEncryMode getMode() {
        return mode;
    }

    public void setMode(EnumEncryMode mode) {
        this.mode = mode;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public byte[] getRandom() {
        return random;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public EnumPinType getType() {
        return type;
    }

    public void setType(EnumPinType type) {
        this.type = type;
    }

    public boolean isCancelByPressKey() {
        return cancelByPressKey;
    }

    public void setCancelByPressKey(boolean cancelByPressKey) {
        this.cancelByPressKey = cancelByPressKey;
    }

    public boolean isShowInputbox() {
        return showInputbox;
    }

    public void setShowInputbox(boolean showInputbox) {
        this.showInputbox = showInputbox;
    }

    public boolean isBeep() {
        return beep;
    }

    public void setBeep(boolean beep) {
        this.beep = beep;
    }

    /**
     * Returns the default -1 until setTimeout stores another value.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isUseSM4() {
        return useSM4;
    }

    public void setUseSM4(boolean useSM4) {
        this.useSM4 = useSM4;
    }

    @Override
    public String toString() {
        // random goes through Arrays.toString, which yields "null" while unset; string fields are
        // wrapped in single quotes, so a null pan prints as 'null'.
        return "PinParams{" +
                "type=" + type +
                ", random=" + Arrays.toString(random) +
                ", inputTimes=" + inputTimes +
                ", isRandomKeyboard=" + isRandomKeyboard +
                ", useSM4=" + useSM4 +
                ", pan='" + pan + '\'' +
                ", tips='" + tips + '\'' +
                ", mode=" + mode +
                ", amount='" + amount + '\'' +
                ", cancelByPressKey=" + cancelByPressKey +
                ", showInputbox=" + showInputbox +
                ", beep=" + beep +
                ", timeout=" + timeout +
                '}';
    }

    public boolean isRandomKeyboard() {
        return isRandomKeyboard;
    }

    /**
     * Writes the isRandomKeyboard field; the getter and setter drop the "is" prefix of the field
     * name.
     */
    public void setRandomKeyboard(boolean randomKeyboard) {
        isRandomKeyboard = randomKeyboard;
    }
}
