/*
 * Names the PIN pad kinds, each carrying a cpay and an lkl code; only the lkl code has a getter.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * @function: 密码键盘类型
 */

public enum EnumPinPadType {
    PIN_PAD_TYPE_INTERNEL(2,0),      // 内置
    @Deprecated PIN_PAD_TYPE_EXTERNEL(3,1),   // 外置
    /**
     * All three external kinds share cpay 3 and lkl 1, so the codes cannot tell them apart.
     */
    EXTERNAL_30(3, 1), // 外置30型
    EXTERNAL_40(3, 1); // 外置40型

    private int cpayValue;
    private int lklValue;

    EnumPinPadType(int cpayValue, int lklValue) {
        this.cpayValue = cpayValue;
        this.lklValue = lklValue;
    }

    public int getLklValue() {
        return lklValue;
    }
}
