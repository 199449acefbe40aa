/*
 * Maps each PIN pad encryption mode to a cpay code and an lkl code; the cpay codes run 0 to 3 in
 * declaration order.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * @function: 密码键盘加密数据模式
 */

public enum EnumEncryMode {
    /**
     *   不改变原密码
     *   密码长度变化，尾部自动填充0x12,填充后按8字节DES算法加密内容
     *   密码不满六位，按六位补齐，尾部自动填充0x12, 填充后按8字节DES算法加密内容
     *   密码不满六位，按六位补齐，尾部自动填充0x12,0x34,0x56,0x78,0x90，填充后8字节DES算法加密内容
     */
    MODE_0(0,0), MODE_1(1,0), MODE_2(2,0), MODE_3(3,0);

    private int cpayValue;
    /**
     * Every constant has lkl value 0, so getLklValue cannot distinguish the four modes.
     */
    private int lklValue;

    EnumEncryMode(int cpayValue, int lklValue) {
        this.cpayValue = cpayValue;
        this.lklValue = lklValue;
    }

    public int getCpayValue() {
        return cpayValue;
    }

    public int getLklValue() {
        return lklValue;
    }
}
