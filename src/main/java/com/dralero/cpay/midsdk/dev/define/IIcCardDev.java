package com.dralero.cpay.midsdk.dev.define;

/**
 * <pre>
 *     desc   : IC读卡器接口
 * </pre>
 */
public interface IIcCardDev extends BaseInterface {

    /**
     * Hides BaseInterface.TAG, so log lines from IC card code carry IIcCardDev instead.
     */
    final String TAG = IIcCardDev.class.getSimpleName();

    /**
     * 打开IC读卡器
     */
    void open();

    /**
     * 关闭设备
     */
    void close();

    /**
     * IC卡下电
     */
    void halt();

    /**
     * IC卡复位
     * @return 成功则返回复位信息
     */
    byte[] reset();

    /***
     * 获取状态
     * @return true为卡在位
     */
    boolean getStatus();

    /**
     * 发送数据
     *
     * @param command 发送指令
     * @return 成功则返回received的数据
     */
    byte[] send(byte[] command);
}
