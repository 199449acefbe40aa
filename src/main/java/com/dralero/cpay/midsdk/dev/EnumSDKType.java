/*
 * Lists the four supported device-service apps. Each holds the package name and service action
 * that DeviceFactory puts into its explicit bind intent and compares in its package-change
 * receiver.
 */
package com.dralero.cpay.midsdk.dev;

/**
 * 中间层所需SDK的类型及服务标识
 */
public enum EnumSDKType {

    /**
     * LKL SDK
     */
    LKL_SDK("com.dralero.lklposp", "lkl_cloudpos_device_service"),

    /**
     * CPAY SDK
     */
    CPAY_SDK("com.dralero.smartposservice", "com.dralero.smartpos.service.MANAGER_SERVICE"),

    /**
     * ZJRC SDK
     */
    ZJRC_SDK("com.zjrc.smartposservice", "com.zjrc.smartpos.service.MANAGER_SERVICE"),

    /**
     * 软终端
     */
    SOFTWARE_SDK("com.dralero.device.emulator", "com.dralero.device.emulator.SERVER");

    /**
     * Set once by the constructor and only read afterwards. The package name also drives the
     * installed-version check.
     */
    private String packageName;
    private String serviceAction;

    EnumSDKType(String packageName, String serviceAction) {
        this.packageName = packageName;
        this.serviceAction = serviceAction;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getServiceAction() {
        return this.serviceAction;
    }

}
