/*
 * Maps each barcode symbology to a cpay and an lkl code.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

/**
 * @function: 条码类型
 */
public enum EnumBarcodeType {
    UPCA(0,0x41), UPCE(0,0x42), EAN8(0,0x44), EAN13(0,0x43), ITF(0,0x46),
    /**
     * Only CODE128 has a nonzero cpay code (2); the lkl codes 0x41 to 0x49 are distinct, one per
     * constant.
     */
    CODEBAR(0,0x47), CODE39(0,0x45), CDDE93(0,0x48), CODE128(2,0x49);

    private int cpayValue;
    private int lklValue;

    EnumBarcodeType(int cpay, int lkl) {
        this.cpayValue = cpay;
        this.lklValue = lkl;
    }

    public int getCpayValue() {
        return cpayValue;
    }

    public int getLklValue() {
        return lklValue;
    }
}
