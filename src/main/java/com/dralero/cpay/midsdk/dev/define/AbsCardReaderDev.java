/*
 * A base for card readers that turns reader events into a single listener callback on the main
 * thread. A subclass sets listener when a read starts and calls the protected event methods, such
 * as findIcCard, timeout or error, from any thread. Each method posts a numbered message through
 * MessageSender to a main-looper Handler. The handler clears listener, plays a success or failure
 * sound if sound is on, and calls the matching CardReaderListener method. The ids 256 to 262 are
 * shared by the senders and the handler switch, so both must change together.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardInfo;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;
import com.dralero.cpay.midsdk.dev.define.system.SoundEffectManager;

public abstract class AbsCardReaderDev implements ICardReaderDev {

    /* 音效处理器，提供播放成功/失败提示音的方法 */
    protected SoundEffectManager soundManager;

    /* 音效开关，默认开启 */
    protected boolean soundEffectToggle = true;
    /* 用于返回主线程, 并处理错误/结束信息 */
    protected Handler handler;

    /* 由各个方法赋值，作为各自的监听器 */
    protected CardReaderListener listener;


    /**
     * The sound manager and the handler's looper both come from DeviceFactory's context, so that
     * context should be set before any reader is built.
     */
    protected AbsCardReaderDev() {
        soundManager = SoundEffectManager.getInstance(DeviceFactory.getContext());
        initHandler();
    }

    private void initHandler() {
        // With no context, no handler is created. MessageSender then drops every event, and no
        // listener callback ever runs.
        if(DeviceFactory.getContext() ==  null){
            return;
        }
        // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
        // sent the event.
        handler = new Handler(DeviceFactory.getContext().getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                if (listener == null) {
                    logger.warn(TAG, "检卡回调为空");
                    return;
                }
                // A local copy is kept because the field is set to null before the callback runs.
                // A second final event for the same read then finds no listener and only logs a
                // warning.
                CardReaderListener _listener = listener;
                int msgId = msg.what;
                Bundle data = msg.getData();
                // Only the found-card messages carry a CardInfo. For all other ids cardInfo is
                // null, and errorCode and errorInfo hold real values only for id 262.
                CardInfo cardInfo = (data == null ? null : (CardInfo) data.getSerializable(MessageSender.KEY_CARD_INFO));
                int errorCode = (data == null ? 0 : data.getInt(MessageSender.KEY_ERROR_CODE));
                String errorInfo = (data == null ? "" : data.getString(MessageSender.KEY_ERROR_INFO));
                switch (msgId) {
                    // No method in this class sends 256. Ids 257 and 258 come from findIcCard and
                    // findRFCard.
                    case 256: // 刷卡完成
                    case 257: // 插卡完成
                    case 258: // 非接卡上电完成
                        // 将listener置空，保证一次业务流程只存在一次回调
                        listener = null;

                        if(soundEffectToggle) {
                            soundManager.playSuccess();
                        }

                        _listener.onSuccess(cardInfo);
                        break;
                    case 259: // 读卡超时
                        // 将listener置空，保证一次业务流程只存在一次回调
                        listener = null;

                        if(soundEffectToggle) {
                            soundManager.playFailure();
                        }

                        _listener.onTimeout();
                        break;
                    case 260: // 取消读卡
                        // 将listener置空，保证一次业务流程只存在一次回调
                        listener = null;

                        if(soundEffectToggle) {
                            soundManager.playFailure();
                        }

                        _listener.onCanceled();
                        break;
                    case 261: // 读卡失败
                        // 将listener置空，保证一次业务流程只存在一次回调
                        listener = null;

                        if(soundEffectToggle) {
                            soundManager.playFailure();
                        }
                        _listener.onFailure();
                        break;
                    // Reached from both error(code) and remotionException; both fill in the code
                    // and the text.
                    case 262: // 发生错误
                        // 将listener置空，保证一次业务流程只存在一次回调
                        listener = null;

                        if(soundEffectToggle) {
                            soundManager.playFailure();
                        }
                        _listener.onError(errorCode, errorInfo);
                        break;

                    // An unknown id is ignored and leaves the listener set, so a later final event
                    // can still reach it.
                    default:
                        break;
                }
            }

        };
    }

    /**
     * The handler reads this flag when each event is delivered, so turning it off during a read
     * also silences a result that is already pending.
     */
    @Override
    public void toggleSoundEffect(boolean isOn) {
        soundEffectToggle = isOn;
    }

    public boolean isSoundEffectOn() {
        return soundEffectToggle;
    }

    /**
     * 判断卡支持类型
     * 支持项为true, (SWIPE, INSERT, SWING)
     */
    protected Boolean[] cardSupport(EnumReadCardType rcType) {
        // Entries are (swipe, insert, contactless); SWIPE_SWING, for example, gives {true, false,
        // true}. Boxed entries stay null for any value outside the listed cases, and a null rcType
        // throws NullPointerException at the switch.
        Boolean[] result = new Boolean[3];
        switch (rcType) {
            case SWIPE:
                result[0] = true;
                result[1] = false;
                result[2] = false;
                break;
            case INSERT:
                result[0] = false;
                result[1] = true;
                result[2] = false;
                break;
            case SWING:
                result[0] = false;
                result[1] = false;
                result[2] = true;
                break;
            case SWIPE_INSERT:
                result[0] = true;
                result[1] = true;
                result[2] = false;
                break;
            case SWIPE_SWING:
                result[0] = true;
                result[1] = false;
                result[2] = true;
                break;
            case INSERT_SWING:
                result[0] = false;
                result[1] = true;
                result[2] = true;
                break;
            case ALL:
                result[0] = true;
                result[1] = true;
                result[2] = true;
                break;
        }

        return result;
    }

    /**
     * 刷磁条卡失败
     */
    protected void swipeCardFail() {
        // Delivered as onFailure, after which the listener is cleared. A swipe that follows gets
        // its result only if a listener is set again.
        MessageSender.sendMessage(handler, 261);
        logger.warn(TAG, "刷磁条卡失败，可重新刷卡！");
    }


    /**
     * 寻得IC卡
     */
    protected void findIcCard() {
        // Only the card type is filled in. It is sent as 257, so the handler calls onSuccess with
        // this object and plays the success sound.
        CardInfo cardInfo = new CardInfo(EnumCardType.IC_CARD);
        MessageSender
                .sendMessage(handler, 257, MessageSender.KEY_CARD_INFO, cardInfo);
        logger.verbose(TAG, "检测到IC卡：" + cardInfo.toString());
    }

    /**
     * 寻得非接卡
     */
    protected void findRFCard() {
        CardInfo cardInfo = new CardInfo(EnumCardType.RF_CARD);
        MessageSender
                .sendMessage(handler, 258, MessageSender.KEY_CARD_INFO, cardInfo);
        logger.verbose(TAG, "检测到非接卡：" + cardInfo.toString());
    }

    protected void timeout() {
        MessageSender.sendMessage(handler, 259);
        logger.warn(TAG, "读卡超时！");
    }

    protected void canceled() {
        MessageSender.sendMessage(handler, 260);
        logger.warn(TAG, "取消读卡！");
    }

    /**
     * The code travels in the Bundle, so the listener gets onError(code, "读卡错误，错误码：" + code).
     */
    protected void error(int code) {
        MessageSender.sendMessage(handler, 262, code,
                "读卡错误，错误码：" + code);
        logger.warn(TAG, "读卡错误，错误码：" + code);
    }
    /**
     * 远程服务异常
     */
    protected void remotionException(RemoteException e) {
        // The listener receives ERR_REMOTE_EXP (0x0100) and a fixed text; the exception's own
        // details go only to the log.
        MessageSender.sendMessage(handler, 262, ErrorCode.ERR_REMOTE_EXP,
                "远程服务异常");
        logger.warn(TAG, "读卡异常，" + e.toString());
    }
}
