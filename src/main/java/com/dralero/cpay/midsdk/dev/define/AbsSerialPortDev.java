package com.dralero.cpay.midsdk.dev.define;

import android.os.AsyncTask;

import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;

public abstract class AbsSerialPortDev implements ISerialPortDev {

	protected AsyncTask receiveTask;

	protected AbsSerialPortDev() {
	}

	/**
	 * Reports failure by default; a subclass that does not override cannot open or close a port.
	 */
	@Override
	public boolean openPort(EnumRate baudRate) {
		return false;
	}

	@Override
	public boolean closePort() {
		return false;
	}
}
