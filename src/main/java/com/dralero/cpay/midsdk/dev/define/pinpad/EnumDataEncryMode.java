/*
 * Maps each data encryption mode to two integer codes, read through getCpayValue and getLklValue.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * @function: 加密模式
 */

public enum EnumDataEncryMode {
    /**
     * ECB     <br>
     * CBC     <br>
     * SM4 国密算法
     */
    ECB(0,0), CBC(0,1), SM4(-0x80,0);

    /**
     * ECB and CBC share cpay value 0, and ECB and SM4 share lkl value 0, so neither code alone
     * tells all three modes apart.
     */
    private int cpayValue;
    private int lklValue;

    EnumDataEncryMode(int cpayValue, int lklValue) {
        this.cpayValue = cpayValue;
        this.lklValue = lklValue;
    }

    public int getCpayValue() {
        return cpayValue;
    }

    public int getLklValue() {
        return lklValue;
    }
}
