package com.dralero.cpay.midsdk.dev;

/**
 * 与SDK为关联的逻辑设备的类型
 */
public enum EnumDeviceType {

    /**
     * 刷卡设备
     */
    CARD_READER_DEV,

    /**
     * IC卡
     */
    IC_CARD_DEV,

    /**
     * 射频卡
     */
    RF_CARD_DEV,

    /**
     * PIN键盘
     */
    PINPAD_DEV,

    /**
     * PBOC服务
     */
    PBOC_SERVICE,

    /**
     * 基本I/O驱动
     */
    SYSTEM_SERVICE,

    /**
     * 串口
     */
    SERIAL_PORT_DEV,

    /**
     * 打印机
     */
    PRINTER_DEV,

    /**
     * OLED显示
     */
    OLED_DEV,

    /**
     * PSAM接口
     */
    PSAM_DEV,

    /**
     * 扫描设备
     */
    SCANNER,

    /**
     *中间层系统定制服务
     */
    CUSTOME_SERVICE,

    /**
     * 扫描枪设备
     */
    BAR_CODE_SCANNER_DEV;

    /**
     * getDevice switches over these constants, so a new one returns null until handled there.
     */
    private EnumDeviceType() {
    }

}
