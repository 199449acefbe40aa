/*
 * Names the four LED colors: blue, yellow, green and red.
 */
package com.dralero.cpay.midsdk.dev.define.system;

public enum EnumLedColor {

    /**
     * 蓝色
     */
    BLUE,

    /**
     * 黄色
     */
    YELLOW,

    /**
     * 绿色
     */
    GREEN,

    /**
     *  红色
     */
    RED
}
