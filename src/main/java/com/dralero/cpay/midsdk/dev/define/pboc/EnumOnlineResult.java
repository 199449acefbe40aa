/*
 * Three online results, each holding a two-character response code string: 00, 01 and 05.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * 联机结果
 *
 */
public enum EnumOnlineResult {
    /**
     * 联机成功
     */
    ONLINE_APPROVED("00"),
    /**
     * 联机参考
     */
    ONLINE_VOICE_REFERENCE("01"),
    /**
     * 联机拒绝
     */
    ONLINE_REFUSED("05");


    private String resCode;
    EnumOnlineResult(String resCode) {
        this.resCode = resCode;
    }

    public String getResCode() {
        return resCode;
    }

}
