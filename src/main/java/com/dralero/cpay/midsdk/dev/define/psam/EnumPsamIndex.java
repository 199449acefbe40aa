package com.dralero.cpay.midsdk.dev.define.psam;

/**
 * PSAM卡座序号
 */
public enum EnumPsamIndex {

    /**
     * PSAM卡座1
     */
    PSAM1,

    /**
     * PSAM卡座2
     */
    PSAM2,

    /**
     * PSAM卡座3
     */
    PSAM3
}
