/*
 * Contract for starting a barcode scan from an Activity the caller supplies.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.app.Activity;

public interface IBarCodeScanner extends BaseInterface {
	final String TAG = IBarCodeScanner.class.getSimpleName();

	void scanBarCode(Activity activity);
}
