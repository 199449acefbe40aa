/*
 * Three parameter operations, each carrying a cpay_optFlag and an lkl_optFlag. The two flags are
 * equal for every constant: 1, 2 and 3.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * 参数处理标记
 *
 */
public enum EnumAidCapkOperation {
    /**
     * 更新参数
     */
    UPDATE(1,1),
    /**
     * 删除参数
     */
    DELETE(2,2),
    /**
     * 清空参数
     */
    CLEAR(3,3);


    private int cpay_optFlag;
    private int lkl_optFlag;

    EnumAidCapkOperation(int cpay_optFlag, int lkl_optFlag){
        this.cpay_optFlag = cpay_optFlag;
        this.lkl_optFlag = lkl_optFlag;
    }

    public int getCpay_optFlag() {
        return cpay_optFlag;
    }

    public int getLkl_optFlag() {
        return lkl_optFlag;
    }

}
