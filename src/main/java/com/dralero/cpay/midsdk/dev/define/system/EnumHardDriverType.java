package com.dralero.cpay.midsdk.dev.define.system;

/**
 * 可升级的硬件驱动类型（ISystemService.updateHardDriver）。
 */
public enum EnumHardDriverType {

    /**
     * M3驱动
     */
    M3,

    /**
     * K21驱动
     */
    K21
}
