/*
 * Shares one default PrivateLogger and a TAG that sub-interfaces hide with their own.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.common.utils.PrivateLogger;

public interface BaseInterface {
    PrivateLogger logger = PrivateLogger.getDefaultInstance();

    String TAG = BaseInterface.class.getSimpleName();
}
