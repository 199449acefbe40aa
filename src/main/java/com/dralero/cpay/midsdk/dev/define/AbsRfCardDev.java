/*
 * A base for contactless card devices that adds one helper, which logs a remote service failure
 * under the given method name.
 */
package com.dralero.cpay.midsdk.dev.define;

public abstract class AbsRfCardDev implements IRfCardDev {

	/**
	 * 远程服务调用异常日志
	 */
	protected void logRemoteExp(String methodName) {
		logger.warn(TAG, methodName + "，远程服务异常");
	}
}
