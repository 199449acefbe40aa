/*
 * Adapts the EMV level-2 remote service to the card reader interface. beginReadCard validates its
 * arguments, stores the listener, then on a background thread asks the service to detect a card,
 * and stopReadCard cancels that detection. Detection events arrive on a binder callback and go to
 * helpers inherited from AbsCardReaderDev (swipeCardFail, findIcCard, findRFCard, timeout,
 * canceled, error), except magnetic-stripe data, which is packed into a CardInfo and posted to the
 * inherited handler. One shared instance exists, and getInstance swaps in whichever service handle
 * it was last given.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsCardReaderDev;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardInfo;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;
import com.dralero.smartpos.aidl.pboc.AidlCheckCardListener;
import com.dralero.smartpos.aidl.pboc.AidlEMVL2;
import com.dralero.smartpos.aidl.pboc.ParcelableTrackData;

/**
 * 描述：读卡器具体实现类
 */
class CardReaderImpl extends AbsCardReaderDev{

    private static CardReaderImpl instance;
    private AidlEMVL2 pbocDev;

    private CardReaderImpl(AidlEMVL2 pbocDev) {
        this.pbocDev = pbocDev;
    }

    /**
     * Each call after the first rebinds the shared instance to the given pbocDev, so later reads
     * and stopReadCard act on the handle passed last.
     */
    public static CardReaderImpl getInstance(AidlEMVL2 pbocDev) {
        if(instance == null) {
            instance = new CardReaderImpl(pbocDev);
        } else {
            instance.pbocDev = pbocDev;
        }
        return instance;
    }

    @Override
    public void beginReadCard(EnumReadCardType cardType, long timeout, CardReaderListener listener) {
        logger.info(TAG, "开始读卡");

        // Timeouts of 1000 or less are rejected along with a null type or listener; ERR_PARAMS_ERROR
        // reaches the caller only when a listener exists.
        if(cardType == null || timeout <= 1000 || listener == null) {
            logger.warn(TAG, "读卡失败，参数错误！");
            if(soundEffectToggle) soundManager.playFailure();
            if(listener != null) {
                listener.onError(ErrorCode.ERR_PARAMS_ERROR, "参数错误");
            }
            return;
        }

        if(soundEffectToggle) soundManager.playPinEffect();
        // The listener is stored only after validation, so a rejected call leaves any earlier
        // listener in place.
        this.listener = listener;

        // The inherited cardSupport maps the requested type to three flags that become checkCard's
        // first three arguments in the same order.
        final Boolean[] supports = cardSupport(cardType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Detection runs on a new thread after a 200 ms pause, so beginReadCard
                    // returns at once and results arrive only through the callbacks below.
                    Thread.sleep(200);
                    pbocDev.checkCard(supports[0], supports[1], supports[2], (int) timeout, new AidlCheckCardListener.Stub() {

                        @Override
                        public void onFindMagCard(ParcelableTrackData trackData) throws RemoteException {
                            // 获取磁条卡信息
                            CardInfo cardInfo = new CardInfo(EnumCardType.MAG_CARD);
                            cardInfo.setCardNo(trackData.getCardNo());
                            // Each track's bytes become a String in which every '=' is replaced
                            // with 'D', so for example "1234=5678" becomes "1234D5678"; the
                            // encrypted track block below is hex-encoded into formatTrackData.
                            cardInfo.setTrack1(new String(trackData.getFirstTrackData()).replace("=", "D"));
                            cardInfo.setTrack2(new String(trackData.getSecondTrackData()).replace("=", "D"));
                            cardInfo.setTrack3(new String(trackData.getThirdTrackData()).replace("=", "D"));
                            cardInfo.setExpDate(trackData.getExpireDate());
                            cardInfo.setServiceCode(trackData.getServiceCode());
                            cardInfo.setFormatTrackData(HexUtils.bytesToHexString(trackData.getTrackDataEncrypeData()));

                            BaseInterface.logger.verbose(ICardReaderDev.TAG, "检测到磁条卡：" + cardInfo.toString());
                            // Card info goes to the handler as message 256 under the key
                            // KEY_CARD_INFO; the other events go to the base class helpers.
                            MessageSender.sendMessage(CardReaderImpl.this.handler, 256, MessageSender.KEY_CARD_INFO, cardInfo);
                        }

                        @Override
                        public void onSwipeCardFail() throws RemoteException {
                            CardReaderImpl.this.swipeCardFail();
                        }

                        @Override
                        public void onFindICCard() throws RemoteException {
                            CardReaderImpl.this.findIcCard();
                        }

                        @Override
                        public void onFindRFCard() throws RemoteException {
                            CardReaderImpl.this.findRFCard();
                        }

                        @Override
                        public void onTimeout() throws RemoteException {
                            CardReaderImpl.this.timeout();
                        }

                        @Override
                        public void onCanceled() throws RemoteException {
                            CardReaderImpl.this.canceled();
                        }

                        @Override
                        public void onError(int code) throws RemoteException {
                            CardReaderImpl.this.error(code);
                        }
                    });
                } catch (RemoteException e) {
                    // A RemoteException from checkCard goes to the inherited remotionException,
                    // while an interruption during the 200 ms sleep is reported through error with
                    // code -2.
                    remotionException(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    error(-2);
                }
            }
        }).start();
    }

    @Override
    public void stopReadCard() {
        // If cancelCheckCard throws, the stored listener is dropped so no later callback reaches
        // it; when it succeeds the listener is kept.
        try {
            logger.info(TAG, "取消读卡");
            pbocDev.cancelCheckCard();
        } catch (RemoteException e) {
            logger.warn(TAG, "取消读卡时发生异常，" + e.toString());
            listener = null;
        }
    }
}
