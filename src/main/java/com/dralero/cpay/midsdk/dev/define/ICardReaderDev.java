package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;

/**
 * <pre>
 *     desc   : 读卡器接口
 * </pre>
 */
public interface ICardReaderDev extends BaseInterface {

	String TAG = ICardReaderDev.class.getSimpleName();

	/**
	 * Card-reader result codes, 0x100 to 0x106. Values from 0x101 upward repeat the PIN, printer
	 * and install codes, so read them only in this reader's handler.
	 */
	int MSG_FIND_MAG_CARD           = 0x00000100;
	int MSG_FIND_IC_CARD            = 0x00000101;
	int MSG_FIND_RF_CARD            = 0x00000102;
	int MSG_TIMEOUT                 = 0x00000103;
	int MSG_CANCELED                = 0x00000104;
	int MSG_FAILURE                 = 0x00000105;
	int MSG_ERROR                   = 0x00000106;

    /**
     * 开启轮询，寻卡
     * @param cardType  寻卡类型
     * @param timeoutms 超时时间
     * @param listener  结果回调监听
     */
    void beginReadCard(EnumReadCardType cardType, long timeoutms,
        CardReaderListener listener);

    /**
     * 停止寻卡
     */
    void stopReadCard();

    /**
     * 设置寻卡回调时是否播放声音
     * @param state false:静音; true:有声音
     */
    void toggleSoundEffect(boolean state);
}
