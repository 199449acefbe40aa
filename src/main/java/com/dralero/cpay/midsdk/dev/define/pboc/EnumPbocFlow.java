/*
 * The contact and contactless PBOC flows, each holding a cpay byte and an lkl byte. The two bytes
 * are equal: 1 for PBOC_FLOW and 2 for QPBOC_FLOW.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * PBOC流程 IC卡接触式PBOC还是非接IC卡PBOC<br/>
 * {@link #PBOC_FLOW}<br/>
 * {@link #QPBOC_FLOW}<br/>
 *
 */
public enum  EnumPbocFlow {
    /**
     * 接触式IC卡的PBOC流程
     */
    PBOC_FLOW((byte) 1,(byte) 1),
    /**
     * 非接IC卡的PBOC流程
     */
    QPBOC_FLOW((byte) 2,(byte)2);

    private byte cpayValue;
    private byte lklValue;

    EnumPbocFlow(byte cpayValue, byte lklValue) {
        this.cpayValue = cpayValue;
        this.lklValue = lklValue;
    }

    public byte getCpayValue() {
        return cpayValue;
    }

    public byte getLklValue() {
        return lklValue;
    }
}
