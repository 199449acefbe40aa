package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;

/**
 * <pre>
 *     desc   : 非接接口
 * </pre>
 */
public interface IRfCardDev extends BaseInterface {

    /**
     * Hides BaseInterface.TAG. The interface has the same open, close, halt, reset, status and
     * send shape as IIcCardDev, plus readCardType.
     */
    final String TAG = IRfCardDev.class.getSimpleName();

    /**
     * 打开RF CARD
     */
    void open();

    /**
     * 关闭设备
     */
    void close();

    /**
     * RF CARD 下电
     */
    void halt();

    /**
     * 复位
     * @return 复位数据
     */
    byte[] reset();

    /***
     * 获取射频卡状态
     * @return true为卡在位
     */
    boolean getStatus();

    /**
     * 发送数据
     *
     * @param command 发送指令
     * @return 成功则返回receive数据
     */
    byte[] send(byte[] command);

    /***
     * 开放型寻卡
     * @return EnumCardType
     * @see EnumCardType
     */
    EnumCardType readCardType();
}
