/*
 * Maps each working-key kind to a cpay code and an lkl code.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * @function: 工作密钥类型，含国密工作密钥类型
 */

public enum EnumWorkKeyType {
    MAK(0x02,0x03), TDK(0x01,0x02), PIK(0x00,0x01),
    /**
     * Each SM4 key reuses the lkl code of its counterpart (MAK 3, TDK 2, PIK 1), so only the cpay
     * code, 0x03 to 0x05, separates them.
     */
    SM4_MAK(0x05,0x03), SM4_TDK(0x04,0x02), SM4_PIK(0x03,0x01);

    private int cpayValue;
    private int lklValue;

    EnumWorkKeyType(int cpayValue, int lklValue) {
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
