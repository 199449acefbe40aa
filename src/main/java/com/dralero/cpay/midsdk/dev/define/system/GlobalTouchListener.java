package com.dralero.cpay.midsdk.dev.define.system;

/**
 * 全局触屏监听，在主线程回调。
 */
public interface GlobalTouchListener {
    /**
     * @param code 设备服务上报的触屏值
     */
    void onTouch(int code);
}
