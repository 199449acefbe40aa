/*
 * Static helpers that put a message id and an optional payload into an android.os.Message and post
 * it to a Handler, which is how the device base classes move results onto the main thread. Each
 * overload returns without doing anything when the handler is null, so the event is dropped. The
 * KEY_ constants are the Bundle keys that receivers read back, so a sender and its handler must
 * use the same key.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

/**
 * Message发送者
 * 
 */
public class MessageSender {

	public static final String KEY_ERROR_CODE = "KEY_ERROR_CODE";
	public static final String KEY_ERROR_INFO = "KEY_ERROR_INFO";

	public static final String KEY_CARD_INFO = "KEY_CARD_INFO";

	public static final String KEY_PIN_LENGTH = "KEY_PIN_LENGTH";
	public static final String KEY_PIN_BLOCK = "KEY_PIN_BLOCK";

	public static final String KEY_SERIAL_PORT_DATA = "KEY_SERIAL_PORT_DATA";

    public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";

	/**
	 * Used for failures: the receiver reads the code under KEY_ERROR_CODE and the text under
	 * KEY_ERROR_INFO.
	 */
	public static void sendMessage(Handler handler, int msgId, int errorCode,
			String errorInfo) {
		if (handler == null) {
			return;
		}
		Message msg = new Message();
		msg.what = msgId;
		Bundle data = new Bundle();
		data.putInt(KEY_ERROR_CODE, errorCode);
		data.putString(KEY_ERROR_INFO, errorInfo);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * This overload sets no Bundle. On the receiving side, Message.getData() then returns an empty
	 * Bundle, so any key lookup gives its default, such as 0 or null.
	 */
	public static void sendMessage(Handler handler, int msgId) {
		if (handler == null) {
			return;
		}

		Message msg = new Message();
		msg.what = msgId;
		handler.sendMessage(msg);
	}



	/**
	 * The value goes in as a Serializable, so the receiver must read it back with getSerializable
	 * and the same key. The PIN block is one example.
	 */
	public static void sendMessage(Handler handler, int msgId, String key,
			Serializable data) {
		if (handler == null) {
			return;
		}
		Message msg = new Message();
		msg.what = msgId;
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

    public static void sendMessage(Handler handler, int msgId, String key,
                                   int data) {
        if (handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = msgId;
        Bundle bundle = new Bundle();
        bundle.putInt(key, data);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
