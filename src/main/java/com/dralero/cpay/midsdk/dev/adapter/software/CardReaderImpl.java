/*
 * Runs card detection on the emulator's EMV service for the AbsCardReaderDev contract.
 * beginReadCard checks its arguments, stores the listener and starts a worker thread that calls
 * checkCard with a callback stub. A magnetic-card result becomes a CardInfo message for the
 * inherited handler, and each other outcome goes to an inherited helper method. stopReadCard asks
 * the service to cancel a running check.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsCardReaderDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardInfo;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;
import com.dralero.device.emulator.pboc.AidlCheckCardListener;
import com.dralero.device.emulator.pboc.AidlEMVL2;
import com.dralero.device.emulator.pboc.ParcelableTrackData;

/**
 * 读卡器接口实现类-模拟设备
 *
 */

public class CardReaderImpl extends AbsCardReaderDev {
    private AidlEMVL2 pbocDev;
    private static CardReaderImpl instance;

    /**
     * The first call creates the instance. Later calls keep it and swap in the given service, so
     * the newest binder is used by subsequent reads.
     */
    public static CardReaderImpl getInstance(AidlEMVL2 pbocDev) {
        if (instance == null) {
            instance = new CardReaderImpl(pbocDev);
        }else{
            instance.pbocDev = pbocDev;
        }

        return instance;
    }

    private CardReaderImpl(AidlEMVL2 pbocDev) {
        this.pbocDev = pbocDev;
    }

    @Override
    public void beginReadCard(final EnumReadCardType supportCardTypes, final long timeout, final CardReaderListener listener) {
        logger.info(TAG, "开始读卡");

        // Null arguments are rejected, and so is any timeout of 1000 ms or less: a timeout of 1000
        // fails while 1001 proceeds. With a null listener the failure is only logged and possibly
        // sounded, since there is no one to notify.
        if (supportCardTypes == null || timeout <= 1000 || listener == null) {
            logger.warn(TAG, "读卡失败，参数错误！");
            if(soundEffectToggle) {
                soundManager.playFailure();
            }

            if (listener != null) {
                listener.onError(ErrorCode.ERR_PARAMS_ERROR, "参数错误");
            }

            return;
        }

        if(soundEffectToggle) {
            soundManager.playPinEffect();
        }
        // The listener is kept on the shared instance before the thread starts, so a later
        // beginReadCard call replaces the listener of a read that is still running.
        this.listener = listener;
        // cardSupport turns the requested type into three flags, which are passed in order as the
        // first three checkCard arguments.
        final Boolean[] supports = cardSupport(supportCardTypes);

        //在子线程中检卡
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //延迟200毫秒后开始检卡
                    try {
                        // An interrupt only cuts the delay short, and the check still runs.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The timeout in milliseconds is cast from long to int for the service call.
                    // Each callback of the stub reports one outcome of the check.
                    pbocDev.checkCard(supports[0], supports[1], supports[2], (int)timeout, new AidlCheckCardListener.Stub() {
                        @Override
                        public void onFindMagCard(ParcelableTrackData trackData) throws RemoteException {
                            CardInfo info = new CardInfo(EnumCardType.MAG_CARD);
                            info.setCardNo(trackData.getCardNo());
                            // Each track string is built from its raw byte array with the platform
                            // default charset, and every '=' in it is replaced by 'D'.
                            info.setTrack1(new String(trackData.getFirstTrackData()).replace("=", "D"));
                            info.setTrack2(new String(trackData.getSecondTrackData()).replace("=", "D"));
                            info.setTrack3(new String(trackData.getThirdTrackData()).replace("=", "D"));
                            info.setExpDate(trackData.getExpireDate());
                            info.setServiceCode(trackData.getServiceCode());
                            // The encrypted track data is stored as a hex string.
                            info.setFormatTrackData(HexUtils.bytesToHexString(trackData.getTrackDataEncrypeData()));

                            logger.verbose(TAG, "检测到磁条卡：" + info.toString());
                            // The magnetic-card result is posted as a message carrying the
                            // CardInfo instead of calling the listener directly from the callback.
                            MessageSender.sendMessage(handler, 256, MessageSender.KEY_CARD_INFO, info);
                        }

                        @Override
                        public void onFindRFCard() throws RemoteException {
                            findRFCard();
                        }

                        @Override
                        public void onFindICCard() throws RemoteException {
                            findIcCard();
                        }

                        /**
                         * 刷卡异常
                         * @throws RemoteException
                         */
                        @Override
                        public void onSwipeCardFail() throws RemoteException {
                            swipeCardFail();
                        }

                        /**
                         * 错误结果
                         * @param code
                         * @throws RemoteException
                         */
                        @Override
                        public void onError(int code) throws RemoteException {
                            error(code);
                        }

                        /**
                         * 超时
                         * @throws RemoteException
                         */
                        @Override
                        public void onTimeout() throws RemoteException {
                            timeout();
                        }

                        /**
                         * 取消
                         * @throws RemoteException
                         */
                        @Override
                        public void onCanceled() throws RemoteException {
                            canceled();
                        }
                    });
                } catch (RemoteException e) {
                    // This catch handles a failure of the checkCard call itself; outcomes the
                    // service reports later arrive through the stub's callbacks instead.
                    remotionException(e);
                }
            }
        }).start();
    }

    @Override
    public void stopReadCard() {
        try {
            logger.info(TAG, "取消读卡");
            // A failure while cancelling is only logged, so the caller cannot tell whether the
            // check was stopped.
            this.pbocDev.cancelCheckCard();
        } catch (RemoteException e) {
            logger.warn(TAG, "取消读卡时发生异常，" + e.toString());
        }
    }
}
