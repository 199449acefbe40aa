/*
 * Maps four print darkness levels to cpay and lkl codes.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

public enum EnumGrayLevel {
    /**
     * 1 - Very thin; </p>
     * 2 - Thin;     </p>
     * 3 - Medium;   </p>
     * 4 - Bold
     */
    LEVEL1(1, 1), LEVEL2(2, 2), LEVEL3(3, 3), LEVEL4(4, 4);

    /**
     * Both codes equal the level number, from 1 for LEVEL1 to 4 for LEVEL4, so either getter
     * returns the same value.
     */
    private int cpayValue;
    private int lklValue;

    EnumGrayLevel(int cpay, int lkl) {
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
