/*
 * A base for PBOC kernel services that sends kernel events as in-app local broadcasts and keeps
 * one running flag for the whole process. The context and broadcast manager are static and are set
 * again by each constructor. Events can therefore be sent only after some subclass instance has
 * been built, and every instance shares the same state.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.cpay.midsdk.dev.DeviceFactory;

public abstract class AbsPbocService implements IPbocService {

	/**
	 * A static flag shared by all instances; it changes only through setPbocRunning.
	 */
	private static boolean pbocRunning = false;
	protected static Context context;
	private static LocalBroadcastManager broadcastManager;
	protected AbsPbocService() {
		context = DeviceFactory.getContext();
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}

	protected static void sendBroadcast(String eventAction, Bundle bundle) {
		Intent intent = new Intent(eventAction);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The check is on context, not on broadcastManager. With no context the event is logged as
		// failed and dropped.
		if (context != null) {
			logger.info(TAG, "Kernel Event：" + eventAction);
			broadcastManager.sendBroadcast(intent);
		} else {
			logger.warn(TAG, "Send kernel event failed:"+
					eventAction + ">>>Cause by:Context is null");
		}
	}

	/**
	 * Each call that finds the flag false writes a warning, so polling while the kernel is idle
	 * adds one log line per call.
	 */
	public static boolean isPbocRunning() {
		if (!pbocRunning) {
			logger.warn(TAG, "PBOC is not running!");
		}
		return pbocRunning;
	}

	public static void setPbocRunning(boolean pbocRunning) {
		AbsPbocService.pbocRunning = pbocRunning;
	}
}
