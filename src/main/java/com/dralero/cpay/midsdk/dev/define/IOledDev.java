package com.dralero.cpay.midsdk.dev.define;

/**
 * <pre>
 *     desc   : Oled设备接口
 * </pre>
 */
public interface IOledDev extends BaseInterface {

    /**
     * Hides BaseInterface.TAG, so OLED log lines carry this interface's name.
     */
    final String TAG = IOledDev.class.getSimpleName();

    /***
     * 显示OLED指定内容
     * @param row1 第一行文本
     * @param row2 第二行文本
     * @return 显示完成
     */
    boolean display(String row1, String row2);

    /**
     * 清除oled屏幕内容
     * @return true or false
     */
    boolean clear();
}
