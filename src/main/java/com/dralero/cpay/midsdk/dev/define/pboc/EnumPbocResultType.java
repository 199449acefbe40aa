package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * PBOC流程中需要应用确认后导入的结果类型（IPbocService.importResult）。
 */
public enum EnumPbocResultType {

    /**
     * 卡号信息确认
     */
    CARD_INFO_CONFIRM,

    /**
     * 电子现金提示确认
     */
    EC_TIP_CONFIRM,

    /**
     * 提示信息确认
     */
    MSG_CONFIRM,

    /**
     * 持卡人身份认证
     */
    USER_AUTH
}
