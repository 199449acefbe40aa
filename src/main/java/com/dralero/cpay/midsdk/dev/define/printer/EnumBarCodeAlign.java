/*
 * Maps barcode alignment to a cpay and an lkl code.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

/**
 * @function: 设置条码的打印位置
 */

public enum EnumBarCodeAlign {
    /**
     * cpay codes follow position rather than declaration order: LEFT 0, CENTER 1, RIGHT 2; every
     * lkl code is 0.
     */
    LEFT(0, 0), RIGHT(2, 0), CENTER(1, 0);

    private int cpayValue;
    private int lklValue;

    EnumBarCodeAlign(int cpay, int lkl) {
        this.cpayValue = cpay;
        this.lklValue = lkl;
    }

    public int getLklValue() {
        return lklValue;
    }

    public int getCpayValue() {
        return cpayValue;
    }
}
