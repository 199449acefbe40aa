/*
 * Options for one PBOC transaction. A slot and a flow must both be given at construction. The
 * boolean switches start as supportEc and forceOnline true and the others false. The class also
 * holds a fixed three-byte reserve buffer that keeps its identity for the object's whole life.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import java.util.Arrays;

/**
 * 多应用环境下的交易参数<br/>
 * {@link #supportEc}默认开启<br/>
 */
public class TransParams {

    /**
     * 流程类型：接触式?非接式? <br/>
     * 默认<br/>
     * 支持ec <br/>
     * 不优先发行商指定的aid <br/>
     * 默认强制联机
     */
    private EnumPbocFlow flow;

    /**
     * 是否优先选择卡中的电子现金 这里不去考虑《卡片持有人的选择以及持卡人的交易风险》
     */
    private boolean supportEc = true;

    /**
     * 是否在读卡之后再要求输入金额
     */
    private boolean requestAmtAfterCardNo = false;
    /**
     * 是否启用国密 默认不启用
     */
    private boolean supportSm = false;
    /**
     * 是否强制联机交易 默认要强制联机
     */
    private boolean forceOnline = true;

    /**
     * true 只支持简单交易流程<br/>
     * 如果为true,该交易：1.不进行多应用的选择 2.不优先指定发行商的卡<br/>
     * false 按标准流程进行处理
     */
    private boolean simpleProcess = false;

    /**
     * 卡槽类型： IC卡槽还是非接卡槽
     */
    private EnumPbocSlot slot;

    /**
     * 保留字段
     */
    private byte[] reserve = new byte[3];

    /**
     * The fields are assigned before the check, but the exception escapes the constructor, so no
     * object with a null slot or flow is ever returned to the caller.
     */
    public TransParams(EnumPbocSlot slot, EnumPbocFlow flow) {
        this.slot = slot;
        this.flow = flow;
        if (slot == null || flow == null) {
            throw new IllegalArgumentException("卡片类型和流程类型不能为空");
        }
    }


    public EnumPbocSlot getSlot() {
        return slot;
    }

    /**
     * Unlike the constructor, this setter does not reject null; the same is true of setFlow.
     */
    public void setSlot(EnumPbocSlot cardType) {
        this.slot = cardType;
    }

    public EnumPbocFlow getFlow() {
        return flow;
    }

    public void setFlow(EnumPbocFlow flow) {
        this.flow = flow;
    }

    /**
     * 是否强制联机交易
     */
    public boolean isForceOnline() {
        return this.forceOnline;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    /**
     * 是否在读卡之后再要求输入金额
     */
    public boolean isRequestAmtAfterCardNo() {
        return this.requestAmtAfterCardNo;
    }

    public void setRequestAmtAfterCardNo(boolean requestAmtAfterCardNo) {
        this.requestAmtAfterCardNo = requestAmtAfterCardNo;
    }

    /**
     * 是否优先选择卡中的电子现金 这里不去考虑《卡片持有人的选择以及持卡人的交易风险》
     */
    public boolean isSupportEc() {
        return supportEc;
    }

    public void setSupportEc(boolean supportEc) {
        this.supportEc = supportEc;
    }

    /**
     * 是否启用国密
     */
    public boolean isSupportSm() {
        return supportSm;
    }

    public void setSupportSm(boolean supportSm) {
        this.supportSm = supportSm;
    }

    /**
     * 保留字节数
     *
     * @return byte[3]
     */
    public byte[] getReserve() {
        // Returns the internal array itself, so writing into the returned array changes this
        // object's reserve bytes.
        return reserve;
    }

    /**
     * 复制前3个字节到保留字段，不足3个字节时其余补0
     */
    public void setReserve(byte[] reserve) {
        // A null argument leaves the current reserve bytes untouched.
        if (reserve == null) {
            return;
        }
        // The bytes are copied into the existing array rather than replacing it, so an array
        // obtained earlier from getReserve sees the new contents. For example, {0x01} gives {0x01,
        // 0x00, 0x00}, and {1, 2, 3, 4} gives {1, 2, 3}.
        if (reserve.length < 3) {
            byte[] temp = new byte[3];
            System.arraycopy(reserve, 0, temp, 0, reserve.length);
            System.arraycopy(temp, 0, this.reserve, 0, 3);
        } else {
            System.arraycopy(reserve, 0, this.reserve, 0, 3);
        }
    }

    public boolean isSimpleProcess() {
        return simpleProcess;
    }

    public void setSimpleProcess(boolean simpleProcess) {
        this.simpleProcess = simpleProcess;
    }



    /**
     * Arrays.toString prints the reserve bytes as signed decimals, e.g. [1, 0, 0].
     */
    @Override
    public String toString() {
        return "TransParams{" +
                "flow=" + flow +
                ", supportEc=" + supportEc +
                ", requestAmtAfterCardNo=" + requestAmtAfterCardNo +
                ", supportSm=" + supportSm +
                ", forceOnline=" + forceOnline +
                ", slot=" + slot +
                ", reserve=" + Arrays.toString(reserve) +
                '}';
    }
}
