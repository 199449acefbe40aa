/*
 * Maps online and offline PIN entry to cpay and lkl codes.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * @function: PIN类型
 */

public enum EnumPinType {
    /**
     * 联机PIN
     * 脱机PIN
     */
    ONLINE_PIN(0,0), OFFLINE_PIN(0,1);

    private int cpayValue;
    /**
     * Both constants have cpay value 0; only the lkl value differs, 0 for online and 1 for
     * offline.
     */
    private int lklValue;

    EnumPinType(int cpayValue, int lklValue) {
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
