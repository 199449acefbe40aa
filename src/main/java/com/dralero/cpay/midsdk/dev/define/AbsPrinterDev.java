/*
 * A base for printers that reports the outcome of a print job to a PrintListener on the main
 * thread. A subclass sets listener, prints, and then calls onFinish, onOutOfPaper or onError. Each
 * of these posts an id from 257 to 259, and the main-looper handler turns it into one callback,
 * clearing listener first so that later events for the same job are dropped. The constructor needs
 * DeviceFactory's context for the Handler.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarCodeAlign;
import com.dralero.cpay.midsdk.dev.define.printer.EnumPrinterStatus;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

public abstract class AbsPrinterDev implements IPrinterDev {

	/* 打印机状态不正常时，延迟发起打印任务的时间 */
	private static final long DELAY_BEGIN_PRINT = 300;

	/* 标识当前打印机是否正在打印 */
	protected boolean isBusy;
	/* 是否在打印结束后自动走纸 */
	protected boolean autoGoPaper;
	/* 打印监听器 */
	protected PrintListener listener;

	/* 远程连接使用的handler */
	protected Handler handler;

	protected AbsPrinterDev() {

		// 初始化handler
		initHandler();
	}

	/**
	 * Handler，由于远程通信需要，在主线程执行相关操作
	 */
	private void initHandler() {
		handler = new Handler(DeviceFactory.getContext().getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				// The field is cleared before each callback, so the local copy is what gets
				// called.
				PrintListener _listener = listener;

				switch (msg.what) {
				case 257: // 打印完成
					// 将listener置空，保证一次业务流程只存在一次回调
					listener = null;
					if (_listener != null) {
						_listener.onFinish();
					}
					break;
				case 258: // 打印机缺纸
					listener = null;
					if (_listener != null) {
						// Out of paper always maps to PRINTER_ERROR.ERR_NO_PAPER (0x0201) with a
						// fixed message.
						_listener.onError(ErrorCode.PRINTER_ERROR.ERR_NO_PAPER, "打印机缺纸");
					}
					break;
				case 259: // 发生错误
					listener = null;
					if (_listener != null) {
						int errorCode = ErrorCode.ERR_UNKNOWN;
						String errorInfo = "未知错误";
						Bundle data = msg.getData();
						// The code and text are the ones onError put in the Bundle. The
						// ERR_UNKNOWN default covers a message that arrives without data.
						if (data != null) {
							errorCode = data.getInt(MessageSender.KEY_ERROR_CODE);
							errorInfo = data.getString(MessageSender.KEY_ERROR_INFO);
						}
						_listener.onError(errorCode, errorInfo);
					}
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * 打印结束
	 */
	protected void onFinish() {
		logger.info(TAG, "打印完成");
		MessageSender.sendMessage(handler,
				257);
	}

	/**
	 * 打印机错误
	 */
	protected void onError(int error) {
		// Known codes get a readable text while the listener still receives the raw code; for
		// example, onError(0x1006) sends 0x1006 with the overheating text. Any other code reads as
		// 打印错误(code).
		String errorInfo = "打印错误(" + error + ")";

		if (error == ErrorCode.ERR_REMOTE_EXP) {
			errorInfo = "远程服务异常";
		} else if (error == 0x1013) {
			errorInfo = "低电量无法打印";
		} else if (error == 0x1006 || error == 0x1007) {
			errorInfo = "打印机过热无法打印";
		}

		logger.warn(TAG, "打印错误，" + error);
		MessageSender.sendMessage(handler,
				259, error, errorInfo);
	}

	/**
	 * 打印机缺纸
	 */
	protected void onOutOfPaper() {
		logger.warn(TAG, "打印机缺纸");
		MessageSender.sendMessage(handler,
				258);
	}

	/**
	 * 预先检查打印机状态，若状态不佳，等待一段时间再进行打印
	 */
	protected void precheckStatus() {

		// 检查打印机状态；不正常情况下，延迟一段时间再进行打印
		EnumPrinterStatus status = getPrinterStatus();
		// Sleeps on the calling thread, so if called on the main thread it holds up the UI for 300
		// ms. An interrupt just ends the wait early, and the method returns normally.
		if (!status.equals(EnumPrinterStatus.OK)) {
			logger.warn(TAG, "打印机状态为" + status + "，延迟启动打印任务");

			try {
				Thread.sleep(DELAY_BEGIN_PRINT);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 生成自动换行的空白打印项
	 */
	protected PrinterDataItem wrapItem(){
		// A new empty-text item with word wrap turned on, built fresh on each call.
		PrinterDataItem item = new PrinterDataItem("");
		item.setWordWrap(true);
		return item;
	}

	/**
	 * Both extended bar code methods do nothing by default, so the given listener gets no callback
	 * unless a subclass overrides them.
	 */
	@Override
	public void printBarCodeExtend(String barcode, int width, int height, EnumBarCodeAlign barCodeAlign,
	                                PrintListener printListener){
	}

	@Override
	public void printBarCodeFast(String barcode, EnumBarCodeAlign barCodeAlign, PrintListener printListener){
	}



}
