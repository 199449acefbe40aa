/*
 * Reads cards through the LKL EMV binder. beginReadCard checks its arguments, keeps the listener,
 * and on a background thread asks the binder's checkCard to wait for the card kinds chosen by
 * cardSupport. Magnetic card data is copied into a CardInfo and posted to the base-class handler
 * as message 256. The other outcomes (IC or RF card found, swipe failure, timeout, cancel, error)
 * go to the base-class methods. One instance is shared, each getInstance call points it at the
 * binder it is given, and stopReadCard asks that binder to cancel the pending check.
 */
package com.dralero.cpay.midsdk.dev.adapter.lkl;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsCardReaderDev;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardInfo;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;
import com.lkl.cloudpos.aidl.emv.AidlCheckCardListener;
import com.lkl.cloudpos.aidl.emv.AidlEMVL2;
import com.lkl.cloudpos.aidl.emv.TrackData;

/**
 * 描述：读卡器具体实现类（LKL）
 */
class CardReaderImpl extends AbsCardReaderDev {

    private static CardReaderImpl instance;
    private AidlEMVL2 pbocDev;

    private CardReaderImpl(AidlEMVL2 pbocDev) {
        this.pbocDev = pbocDev;
    }

    /**
     * Later calls keep the existing instance but replace its binder, so the reader always uses the
     * most recently fetched EMV service.
     */
    public static CardReaderImpl getInstance(AidlEMVL2 pbocDev) {
        if (instance == null) {
            instance = new CardReaderImpl(pbocDev);
        } else {
            instance.pbocDev = pbocDev;
        }
        return instance;
    }

    @Override
    public void beginReadCard(EnumReadCardType cardType, long timeout, CardReaderListener listener) {
        logger.info(TAG, "开始读卡");

        // The timeout must exceed 1000 ms, so exactly 1000 fails. A null listener still plays the
        // failure sound but gets no callback.
        if (cardType == null || timeout <= 1000 || listener == null) {
            logger.warn(TAG, "读卡失败，参数错误！");
            if (soundEffectToggle) soundManager.playFailure();
            if (listener != null) {
                listener.onError(ErrorCode.ERR_PARAMS_ERROR, "参数错误");
            }
            return;
        }

        if (soundEffectToggle) soundManager.playPinEffect();
        // Stored before the thread starts, so the base-class callbacks fired from the binder reach
        // this listener.
        this.listener = listener;

        // The three flags are passed, in order, as checkCard's first three arguments.
        final Boolean[] supports = cardSupport(cardType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pauses 200 ms before the binder call. An interrupt during this pause is
                    // reported as error -2 through the base class.
                    Thread.sleep(200);
                    // The cast narrows the long timeout to int, so values above Integer.MAX_VALUE
                    // wrap.
                    pbocDev.checkCard(supports[0], supports[1], supports[2], (int) timeout, new AidlCheckCardListener.Stub() {

                        @Override
                        public void onFindMagCard(TrackData trackData) throws RemoteException {
                            // 获取磁条卡信息
                            CardInfo cardInfo = new CardInfo(EnumCardType.MAG_CARD);
                            cardInfo.setCardNo(trackData.getCardNo());
                            // Track separators '=' become 'D' in all three tracks; for example
                            // "…=2512…" is stored as "…D2512…".
                            cardInfo.setTrack1(trackData.getTrack1().replace("=", "D"));
                            cardInfo.setTrack2(trackData.getTrack2().replace("=", "D"));
                            cardInfo.setTrack3(trackData.getTrack3().replace("=", "D"));
                            cardInfo.setExpDate(trackData.getExpireDate());
                            cardInfo.setServiceCode(trackData.getServiceCode());

                            BaseInterface.logger.verbose(ICardReaderDev.TAG, "检测到磁条卡：" + cardInfo.toString());
                            // This callback runs on a binder thread. The card is handed over by
                            // posting message 256 to the base-class handler, with the CardInfo
                            // stored under KEY_CARD_INFO.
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
                    // A RemoteException from checkCard is passed to the base class's
                    // remotionException.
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
        try {
            logger.info(TAG, "取消读卡");
            pbocDev.cancelCheckCard();
        } catch (RemoteException e) {
            logger.warn(TAG, "取消读卡时发生异常，" + e.toString());
            // The listener is dropped only when the cancel call throws; a successful cancel leaves
            // it in place.
            listener = null;
        }
    }
}
