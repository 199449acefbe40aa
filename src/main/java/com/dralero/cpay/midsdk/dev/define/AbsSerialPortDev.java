package com.dralero.cpay.midsdk.dev.define;

import android.os.AsyncTask;

import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;

public abstract class AbsSerialPortDev implements ISerialPortDev {

	protected AsyncTask receiveTask;

	protected AbsSerialPortDev() {
	}

	/**
	 * open and close differ from openPort and closePort only in returning no boolean.
	 */
	@Override
	public void open(EnumRate baudRate) {
		openPort(baudRate);
	}

	@Override
	public void close() {
		closePort();
	}
}
