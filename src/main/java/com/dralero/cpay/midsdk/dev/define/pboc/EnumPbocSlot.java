/*
 * The contact and contactless card slots, with equal cpay and lkl bytes: 0 for SLOT_IC and 1 for
 * SLOT_RF.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * PBOC 卡槽类型
 *
 */
public enum EnumPbocSlot {
    /**
     * 接触式IC卡
     */
    SLOT_IC((byte) 0,(byte) 0),
    /**
     * 非接式卡片
     */
    SLOT_RF((byte)1,(byte)1),;

    EnumPbocSlot(byte cpay_Value, byte lkl_Value) {
        this.cpay_Value = cpay_Value;
        this.lkl_Value = lkl_Value;
    }

    private byte cpay_Value;
    private byte lkl_Value;

    public byte getCpay_Value() {
        return cpay_Value;
    }

    public byte getLkl_Value() {
        return lkl_Value;
    }
}
