/*
 * Holds PIN pad settings as mutable fields with defaults: an internal pad type, key indexes 0,
 * timeout 0, PIN length 0 to 6 and a baud rate of 9600. Every setter stores its value as given,
 * except setType, which drops null. toString lists all ten fields on one line.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * desc   : 密码键盘配置
 */

public class PinPadConfig {
    /**
     * Starts non-null and setType refuses null, so getType never returns null.
     */
    private EnumPinPadType type = EnumPinPadType.PIN_PAD_TYPE_INTERNEL;
    /**
     * Key slot indexes, all 0 by default; no setter checks their range.
     */
    private int tekIndex = 0;
    private int tmkIndex = 0;
    private int pikIndex = 0;
    private int makIndex = 0;
    private int tdkIndex = 0;
    private int timeout = 0;     // 超时时间
    /**
     * minLen and maxLen are not checked against each other, so the setters can leave minLen above
     * maxLen, e.g. 8 and 6.
     */
    private int minLen = 0;    // 最小密码长度
    private int maxLen = 6;    // 最大密码长度
    private int baudRate = 9600; // 密码键盘波特率

    public int getMakIndex() {
        return makIndex;
    }

    public void setMakIndex(int makIndex) {
        this.makIndex = makIndex;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public int getMinLen() {
        return minLen;
    }

    public void setMinLen(int minLen) {
        this.minLen = minLen;
    }

    public int getPikIndex() {
        return pikIndex;
    }

    public void setPikIndex(int pikIndex) {
        this.pikIndex = pikIndex;
    }

    public int getTdkIndex() {
        return tdkIndex;
    }

    public void setTdkIndex(int tdkIndex) {
        this.tdkIndex = tdkIndex;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTmkIndex() {
        return tmkIndex;
    }

    public void setTmkIndex(int tmkIndex) {
        this.tmkIndex = tmkIndex;
    }

    public EnumPinPadType getType() {
        return type;
    }

    public void setType(EnumPinPadType type) {
        // A null type is ignored and the previous type kept, e.g. setType(null) after
        // setType(EXTERNAL_30) leaves EXTERNAL_30.
        if(type == null){
            return;
        }
        this.type = type;
    }

    public int getTekIndex() {
        return tekIndex;
    }

    public void setTekIndex(int tekIndex) {
        this.tekIndex = tekIndex;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    @Override
    public String toString() {
        return "PinPadConfig{" +
                "type=" + type +
                ", tekIndex=" + tekIndex +
                ", tmkIndex=" + tmkIndex +
                ", pikIndex=" + pikIndex +
                ", makIndex=" + makIndex +
                ", tdkIndex=" + tdkIndex +
                ", timeout=" + timeout +
                ", minLen=" + minLen +
                ", maxLen=" + maxLen +
                ", baudRate=" + baudRate +
                '}';
    }
}
