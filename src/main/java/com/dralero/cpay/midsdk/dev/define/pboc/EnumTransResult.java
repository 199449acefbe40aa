/*
 * Six transaction results, each holding an int value for the CPAY_SDK side and one for the LKL_SDK
 * side. The two values are currently equal, 1 through 6. valueMapEnum turns a raw result from
 * either side back into a constant, and anything unmatched becomes TRANS_RESULT_OTHER.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import com.dralero.cpay.midsdk.dev.EnumSDKType;

/**
 * 交易结果
 * <p>
 * 说明： 这里的枚举值映射了，cpay_sdk 和lkl_sdk中的枚举，方便向上提供依赖 <br/>
 * 提供{@link #getCpayValue()} 以及{@link #getLklValue()},方便映射到两个sdk的 <br/>
 * 使用方法，通过{@link #valueMapEnum(EnumSDKType, int)}进行值和枚举之间的映射
 *
 */
public enum EnumTransResult {

    /**
     * CPAY_SDK交易结果_接受
     */
    TRANS_RESULT_APPROVE(1,1),
    /**
     * CPAY_SDK交易结果_拒绝
     */
    TRANS_RESULT_REFUSE(2,2),
    /**
     * CPAY_SDK交易结果_终止
     */
    TRANS_RESULT_ABORT(3,3),
    /**
     * CPAY_SDK交易结果_降级
     */
    TRANS_RESULT_FALLBACK(4,4),
    /**
     * CPAY_SDK交易请求切换其它类型的非接口(上层执行对应切换流程即可，一般为磁条卡和非接ic卡切换)
     */
    TRANS_RESULT_OTHERINTERFACES(5,5),
    /**
     * 其他未知交易结果 非正常的流程返回
     */
    TRANS_RESULT_OTHER(6,6);


    private int cpayValue;
    private int lklValue;
    EnumTransResult(int cpayValue, int lklValue) {
        this.cpayValue = cpayValue;
        this.lklValue = lklValue;
    }

    public int getCpayValue() {
        return cpayValue;
    }

    public int getLklValue() {
        return lklValue;
    }

    /**
     * 将传入的值和sdk类型映射到对应的枚举
     */
    public static   EnumTransResult valueMapEnum(EnumSDKType type, int value){
        EnumTransResult[] values = EnumTransResult.values();
        for (EnumTransResult transResult : values) {
            switch (type){
                case CPAY_SDK:
                    if(transResult.getCpayValue()==value){
                        return transResult;
                    }
                    break;
                case LKL_SDK:
                    if(transResult.getLklValue()==value){
                        return transResult;
                    }
                    break;

                default:
                    break;
            }
        }
        return TRANS_RESULT_OTHER;

    }

}
