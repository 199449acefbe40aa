/*
 * PBOC transaction types, each mapped to a cpay byte code and an lkl byte code. The cpay bytes are
 * distinct, but the lkl bytes are not: 0x00 is used by both TRANS_TYPE_CONSUME and
 * TRANSFER_ACCOUNT, and 0x20 by both TRANS_TYPE_CONSUME_CANCEL and TRANS_TYPE_RETURN. An lkl byte
 * alone therefore does not identify one constant.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * PBOC交易类型
 *
 */
public enum EnumTransType {
    /**
     * 消费
     */
    TRANS_TYPE_CONSUME((byte)0x01,(byte)0x00),
    /**
     * 余额查询
     */
    TRANS_TYPE_BALANCE_QUERY((byte)0x05,(byte)0x31),
    /**
     * 预授权
     */
    TRANS_TYPE_PRE_AUTH( (byte)0x0C,(byte)0x03),
    /**
     * 指定账户圈存（标准借记）
     */
    TRANS_TYPE_NAMED_ACCOUNT_CREDIT_FOR_LOAD( (byte)0x0E,(byte)0x60),
    /**
     * 非指定账户圈存
     */
    TRANS_TYPE_NON_NAMED_ACCOUNTA_CREDIT_FOR_LOAD((byte) 0x0F,(byte) 0x62),
    /**
     * 现金圈存
     */
    TRANS_TYPE_CASH_FOR_LOAD((byte) 0x10,(byte)0x63),
    /**
     * 现金充值撤销
     */
    TRANS_TYPE_CASH_DEPOSIT_CANCEL((byte) 0x11,(byte) 0x17),
    /**
     * 消费撤销
     */
    TRANS_TYPE_CONSUME_CANCEL((byte) 0x12,(byte) 0x20),
    /**
     * 退货
     */
    TRANS_TYPE_RETURN((byte) 0x13,(byte) 0x20),


    /**
     * 转账
     */
    TRANS_NON_NAMED_ACCOUNTA_CREDIT_FOR_LOAD_TRANSFER_CARD((byte) 0x20,(byte) 0xF1),
    /**
     * 卡余额查询
     */
    CARD_BALANCE_INQUIRY((byte) 0x21,(byte) 0xF2),
    /**
     * 卡交易日志查询
     */
    CARD_TRANSACTION_LOG_QUERY((byte) 0x22,(byte) 0xF3),
    /***
     * 卡转账日志查询
     */
    CARD_TRANSFER_LOG_QUERY((byte) 0x23,(byte) 0xF4),


    /**
     * 转账
     */
    TRANSFER_ACCOUNT((byte)0x06,(byte)0x00);



    /**
     * Java bytes are signed, so codes of 0x80 and above are stored as negatives. For example,
     * (byte)0xF1 is -15, and comparing it with the int 0xF1 fails unless it is masked with & 0xFF
     * first.
     */
    private byte cpay_Value;
    private byte lkl_Value;
    EnumTransType(byte cpay_Value, byte lkl_Value) {
        this.cpay_Value = cpay_Value;
        this.lkl_Value = lkl_Value;
    }

    public byte getCpay_Value() {
        return cpay_Value;
    }

    public byte getLkl_Value() {
        return lkl_Value;
    }
}
