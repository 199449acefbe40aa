package com.dralero.cpay.midsdk.dev.define.cardreader;

/**
 * 寻卡结果监听
 *
 */
public interface CardReaderListener {

    /**
     * 获取磁卡信息成功
     * @param cardInfo 卡片信息
     */
    void onSuccess(CardInfo cardInfo);


    /**
     * 获取磁卡信息失败
     */
    void onFailure();

    /**
     * 获取磁卡信息超时
     */
    void onTimeout();

    /**
     * 取消交易
     */
    void onCanceled();

    /**
     * 异常
     * @param errorCode 错误码
     * @param message 错误消息描述
     */
    void onError(int errorCode, String message);

}
