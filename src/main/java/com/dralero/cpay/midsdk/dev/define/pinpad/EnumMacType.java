/*
 * Maps each MAC algorithm to a cpay code and an lkl code, read through the two getters.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

public enum EnumMacType {
    /**
     * The cpay codes do not follow declaration order, e.g. BOC_EXTENED is 1 while X919 is 3.
     */
    X9_9(0,0), X919(3,0), CUP_ECB(2,1), X919_00(4,0), X919_MP(5,0), XOR_3DES(6,0), BOC_EXTENED(1,0), CUP_SM4(8,0),SM4_CUP_ECB(0x0B,0);

    private int cpayValue;
    /**
     * Only CUP_ECB has lkl value 1; every other constant has 0.
     */
    private int lklValue;

    EnumMacType(int cpayValue, int lklValue) {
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
